// Stand-in for Minecraft's ByteTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(final boolean value) { return value ? ONE : ZERO; }

    private ByteTag(final byte data) { this.data = data; }

    /**
     * Only 0 and 1 are shared instances here, while Minecraft caches all 256 byte values, so ==
     * between equal tags can be false here.
     */
    public static ByteTag valueOf(final byte data) { return data == 0 ? ZERO : data == 1 ? ONE : new ByteTag(data); }

    @Override public byte getId() { return TAG_BYTE; }

    @Override public ByteTag copy() { return this; }

    @Override public void write(final DataOutput output) throws IOException { output.writeByte(data); }

    @Override public long getAsLong() { return (long) data; }

    @Override public int getAsInt() { return (int) data; }

    @Override public short getAsShort() { return (short) data; }

    @Override public byte getAsByte() { return (byte) data; }

    @Override public double getAsDouble() { return data; }

    @Override public float getAsFloat() { return (float) data; }

    @Override public Number getAsNumber() { return data; }

    @Override public boolean equals(final Object o) { return o instanceof ByteTag t && data == t.data; }

    @Override public int hashCode() { return Byte.hashCode(data); }

    @Override public String toString() { return data + "b"; }
}
