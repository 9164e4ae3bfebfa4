// Stand-in for Minecraft's IntTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    public IntTag(final int data) { this.data = data; }

    /**
     * Always allocates a new tag, while Minecraft returns shared instances for values from -128 to
     * 1024, so only equals, not ==, matches equal values here.
     */
    public static IntTag valueOf(final int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }

    @Override public IntTag copy() { return this; }

    @Override public void write(final DataOutput output) throws IOException { output.writeInt(data); }

    @Override public long getAsLong() { return (long) data; }

    @Override public int getAsInt() { return (int) data; }

    @Override public short getAsShort() { return (short) data; }

    @Override public byte getAsByte() { return (byte) data; }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return (float) data; }

    @Override public Number getAsNumber() { return data; }

    @Override public boolean equals(final Object o) { return o instanceof IntTag t && data == t.data; }

    @Override public int hashCode() { return data; }

    @Override public String toString() { return data + ""; }
}
