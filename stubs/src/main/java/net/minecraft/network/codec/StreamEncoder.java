// Stand-in for Minecraft's StreamEncoder (not the real class): only what the arcon mod uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
