// Stand-in for Minecraft's FloatTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    public FloatTag(final float data) { this.data = data; }

    public static FloatTag valueOf(final float data) { return new FloatTag(data); }

    @Override public byte getId() { return TAG_FLOAT; }

    @Override public FloatTag copy() { return this; }

    @Override public void write(final DataOutput output) throws IOException { output.writeFloat(data); }

    @Override public long getAsLong() { return (long) Math.floor(data); }

    @Override public int getAsInt() { return (int) Math.floor(data); }

    @Override public short getAsShort() { return (short) ((int) Math.floor(data) & 0xFFFF); }

    @Override public byte getAsByte() { return (byte) ((int) Math.floor(data) & 0xFF); }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return (float) data; }

    @Override public Number getAsNumber() { return data; }

    /**
     * Compares with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f; Minecraft
     * compares with ==, which gives the opposite in both cases.
     */
    @Override public boolean equals(final Object o) { return o instanceof FloatTag t && Float.compare(data, t.data) == 0; }

    @Override public int hashCode() { return Float.hashCode(data); }

    @Override public String toString() { return data + "f"; }
}
