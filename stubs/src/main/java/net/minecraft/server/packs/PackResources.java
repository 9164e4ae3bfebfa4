// Stand-in for Minecraft's PackResources (not the real class): only what the arcon mod uses.
package net.minecraft.server.packs;

public interface PackResources extends AutoCloseable {
    String packId();

    default boolean isBuiltin() { return true; }

    @Override
    default void close() {}
}
