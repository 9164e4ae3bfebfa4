// Stand-in for Minecraft's ShortTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;

    public ShortTag(final short data) { this.data = data; }

    /**
     * Always allocates a new tag, unlike Minecraft, which returns shared cached instances for
     * values from -128 to 1024.
     */
    public static ShortTag valueOf(final short data) { return new ShortTag(data); }

    @Override public byte getId() { return TAG_SHORT; }

    @Override public ShortTag copy() { return this; }

    @Override public void write(final DataOutput output) throws IOException { output.writeShort(data); }

    @Override public long getAsLong() { return (long) data; }

    @Override public int getAsInt() { return (int) data; }

    @Override public short getAsShort() { return (short) data; }

    @Override public byte getAsByte() { return (byte) data; }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return (float) data; }

    @Override public Number getAsNumber() { return data; }

    @Override public boolean equals(final Object o) { return o instanceof ShortTag t && data == t.data; }

    @Override public int hashCode() { return Short.hashCode(data); }

    @Override public String toString() { return data + "s"; }
}
