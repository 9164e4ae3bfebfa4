// Stand-in for Minecraft's StreamMemberEncoder (not the real class): only what the arcon mod uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
