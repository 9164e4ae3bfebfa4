// Stand-in for Minecraft's StreamDecoder (not the real class): only what the arcon mod uses.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
