// Stand-in for Minecraft's ByteArrayTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;

    public ByteArrayTag(final byte[] data) { this.data = data; }

    public ByteArrayTag(final List<Byte> data) {
        this.data = new byte[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public byte[] getAsByteArray() { return data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override public byte getElementType() { return TAG_BYTE; }

    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }

    @Override public void write(final DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (final byte v : data) output.writeByte(v);
    }

    @Override public int size() { return data.length; }

    @Override public ByteTag get(final int index) { return ByteTag.valueOf(data[index]); }

    @Override public ByteTag set(final int index, final ByteTag tag) {
        final byte old = data[index];
        data[index] = tag.getAsByte();
        return ByteTag.valueOf(old);
    }

    @Override public void add(final int index, final ByteTag tag) { addTag(index, tag); }

    @Override public ByteTag remove(final int index) {
        final byte old = data[index];
        final byte[] next = new byte[data.length - 1];
        System.arraycopy(data, 0, next, 0, index);
        System.arraycopy(data, index + 1, next, index, data.length - index - 1);
        data = next;
        return ByteTag.valueOf(old);
    }

    @Override public boolean setTag(final int index, final Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        data[index] = n.getAsByte();
        return true;
    }

    @Override public boolean addTag(final int index, final Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        final byte[] next = new byte[data.length + 1];
        System.arraycopy(data, 0, next, 0, index);
        next[index] = n.getAsByte();
        System.arraycopy(data, index, next, index + 1, data.length - index);
        data = next;
        return true;
    }

    @Override public void clear() { data = new byte[0]; }

    @Override public boolean equals(final Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            // Elements get a lowercase b suffix, unlike Minecraft's string form of byte arrays,
            // which uses an uppercase B, as in [B;1B,2B].
            sb.append(data[i]).append("b");
        }
        return sb.append(']').toString();
    }
}
