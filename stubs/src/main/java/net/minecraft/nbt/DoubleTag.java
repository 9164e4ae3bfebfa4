// Stand-in for Minecraft's DoubleTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    public DoubleTag(final double data) { this.data = data; }

    public static DoubleTag valueOf(final double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }

    @Override public DoubleTag copy() { return this; }

    @Override public void write(final DataOutput output) throws IOException { output.writeDouble(data); }

    @Override public long getAsLong() { return (long) Math.floor(data); }

    @Override public int getAsInt() { return (int) Math.floor(data); }

    @Override public short getAsShort() { return (short) ((int) Math.floor(data) & 0xFFFF); }

    @Override public byte getAsByte() { return (byte) ((int) Math.floor(data) & 0xFF); }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return (float) data; }

    @Override public Number getAsNumber() { return data; }

    /**
     * Compares with Double.compare, so NaN equals NaN and 0.0 differs from -0.0; Minecraft
     * compares with ==, which gives the opposite in both cases.
     */
    @Override public boolean equals(final Object o) { return o instanceof DoubleTag t && Double.compare(data, t.data) == 0; }

    @Override public int hashCode() { return Double.hashCode(data); }

    @Override public String toString() { return data + "d"; }
}
