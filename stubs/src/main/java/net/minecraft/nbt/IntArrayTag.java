// Stand-in for Minecraft's IntArrayTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class IntArrayTag extends CollectionTag<IntTag> {
    private int[] data;

    public IntArrayTag(final int[] data) { this.data = data; }

    public IntArrayTag(final List<Integer> data) {
        this.data = new int[data.size()];
        for (int i = 0; i < this.data.length; i++) this.data[i] = data.get(i);
    }

    public int[] getAsIntArray() { return data; }

    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override public byte getElementType() { return TAG_INT; }

    @Override public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

    @Override public void write(final DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (final int v : data) output.writeInt(v);
    }

    @Override public int size() { return data.length; }

    @Override public IntTag get(final int index) { return IntTag.valueOf(data[index]); }

    @Override public IntTag set(final int index, final IntTag tag) {
        final int old = data[index];
        data[index] = tag.getAsInt();
        return IntTag.valueOf(old);
    }

    @Override public void add(final int index, final IntTag tag) { addTag(index, tag); }

    @Override public IntTag remove(final int index) {
        final int old = data[index];
        final int[] next = new int[data.length - 1];
        System.arraycopy(data, 0, next, 0, index);
        System.arraycopy(data, index + 1, next, index, data.length - index - 1);
        data = next;
        return IntTag.valueOf(old);
    }

    @Override public boolean setTag(final int index, final Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        data[index] = n.getAsInt();
        return true;
    }

    @Override public boolean addTag(final int index, final Tag tag) {
        if (!(tag instanceof NumericTag n)) return false;
        final int[] next = new int[data.length + 1];
        System.arraycopy(data, 0, next, 0, index);
        next[index] = n.getAsInt();
        System.arraycopy(data, index, next, index + 1, data.length - index);
        data = next;
        return true;
    }

    @Override public void clear() { data = new int[0]; }

    @Override public boolean equals(final Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(data[i]).append("");
        }
        return sb.append(']').toString();
    }
}
