// Stand-in for Minecraft's LongTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    public LongTag(final long data) { this.data = data; }

    /**
     * Always allocates a new tag, unlike Minecraft, which returns shared cached instances for
     * values from -128 to 1024.
     */
    public static LongTag valueOf(final long data) { return new LongTag(data); }

    @Override public byte getId() { return TAG_LONG; }

    @Override public LongTag copy() { return this; }

    @Override public void write(final DataOutput output) throws IOException { output.writeLong(data); }

    @Override public long getAsLong() { return (long) data; }

    @Override public int getAsInt() { return (int) data; }

    @Override public short getAsShort() { return (short) data; }

    @Override public byte getAsByte() { return (byte) data; }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return (float) data; }

    @Override public Number getAsNumber() { return data; }

    @Override public boolean equals(final Object o) { return o instanceof LongTag t && data == t.data; }

    @Override public int hashCode() { return Long.hashCode(data); }

    @Override public String toString() { return data + "L"; }
}
