// Stand-in for Minecraft's LongArrayTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LongArrayTag extends CollectionTag<LongTag> {
    private long[] data;

    public LongArrayTag(final long[] data) { this.data = data; }

    public LongArrayTag(final List<Long> data) {
        this.data = new long[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public long[] getAsLongArray() { return data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }

    @Override public byte getElementType() { return TAG_LONG; }

    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    @Override public void write(final DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (final long v : data) output.writeLong(v);
    }

    @Override public int size() { return data.length; }

    @Override public LongTag get(final int index) { return LongTag.valueOf(data[index]); }

    @Override public LongTag set(final int index, final LongTag tag) {
        final long old = data[index];
        data[index] = tag.getAsLong();
        return LongTag.valueOf(old);
    }

    @Override public void add(final int index, final LongTag tag) { addTag(index, tag); }

    @Override public LongTag remove(final int index) {
        final long old = data[index];
        final long[] next = new long[data.length - 1];
        System.arraycopy(data, 0, next, 0, index);
        System.arraycopy(data, index + 1, next, index, data.length - index - 1);
        data = next;
        return LongTag.valueOf(old);
    }

    @Override public boolean setTag(final int index, final Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        data[index] = n.getAsLong();
        return true;
    }

    @Override public boolean addTag(final int index, final Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        final long[] next = new long[data.length + 1];
        System.arraycopy(data, 0, next, 0, index);
        next[index] = n.getAsLong();
        System.arraycopy(data, index, next, index + 1, data.length - index);
        data = next;
        return true;
    }

    @Override public void clear() { data = new long[0]; }

    @Override public boolean equals(final Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(data[i]).append("L");
        }
        return sb.append(']').toString();
    }
}
