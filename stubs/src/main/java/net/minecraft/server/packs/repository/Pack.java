// Stand-in for Minecraft's Pack (not the real class): only what the arcon mod uses.
package net.minecraft.server.packs.repository;

public class Pack {
    private final String id;

    public Pack(String id) { this.id = id; }

    public String getId() { return id; }

    @Override public String toString() { return "Pack[" + id + "]"; }
}
