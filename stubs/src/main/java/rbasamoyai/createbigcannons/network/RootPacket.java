// Stand-in for CBC's RootPacket (not the real class): a packet CBC sends through its network platform.
package rbasamoyai.createbigcannons.network;

public interface RootPacket {
}
