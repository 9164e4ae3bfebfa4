// Stand-in for Minecraft's (blaze3d) ByteBufferBuilder (not the real class): only its capacity; no native memory.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() { return capacity; }

    public void clear() {}

    public void discard() {}

    @Override
    public void close() {}
}
