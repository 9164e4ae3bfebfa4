// Stand-in for Minecraft's CompoundTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/** Named tags; getters return 0 / "" / empty values when the key is missing or has another type. */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /** Reads any map through NbtOps (so JSON works too) and writes the tag back out. */
    public static final com.mojang.serialization.Codec<CompoundTag> CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<CompoundTag, T>> decode(
                com.mojang.serialization.DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            // The decoded pair carries the whole input as its remainder, whereas Minecraft's
            // codec, built on the pass-through codec, reports an empty remainder.
            if (tag instanceof CompoundTag compound) return com.mojang.serialization.DataResult.success(com.mojang.datafixers.util.Pair.of(compound, input));
            return com.mojang.serialization.DataResult.error(() -> "Not a compound tag: " + tag);
        }

        @Override
        public <T> com.mojang.serialization.DataResult<T> encode(CompoundTag input, com.mojang.serialization.DynamicOps<T> ops, T prefix) {
            return com.mojang.serialization.DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
        }
    };

    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }

    protected CompoundTag(final Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        final Map<String, Tag> copy = new HashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override public void write(final DataOutput output) throws IOException {
        for (final Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public Tag put(final String key, final Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(final String key, final byte value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putShort(final String key, final short value) { tags.put(key, ShortTag.valueOf(value)); }

    public void putInt(final String key, final int value) { tags.put(key, IntTag.valueOf(value)); }

    public void putLong(final String key, final long value) { tags.put(key, LongTag.valueOf(value)); }

    public void putFloat(final String key, final float value) { tags.put(key, FloatTag.valueOf(value)); }

    public void putDouble(final String key, final double value) { tags.put(key, DoubleTag.valueOf(value)); }

    public void putString(final String key, final String value) { tags.put(key, StringTag.valueOf(value)); }

    public void putBoolean(final String key, final boolean value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putByteArray(final String key, final byte[] value) { tags.put(key, new ByteArrayTag(value)); }

    public void putIntArray(final String key, final int[] value) { tags.put(key, new IntArrayTag(value)); }

    public void putLongArray(final String key, final long[] value) { tags.put(key, new LongArrayTag(value)); }

    public void putUUID(final String key, final UUID value) {
        final long most = value.getMostSignificantBits();
        final long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public UUID getUUID(final String key) {
        final int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean hasUUID(final String key) {
        return tags.get(key) instanceof IntArrayTag t && t.size() == 4;
    }

    public Tag get(final String key) { return tags.get(key); }

    public byte getTagType(final String key) {
        final Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(final String key) { return tags.containsKey(key); }

    public boolean contains(final String key, final int type) {
        final int actual = getTagType(key);
        if (actual == type) return true;
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    private NumericTag numeric(final String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(final String key) { final NumericTag n = numeric(key); return n == null ? 0 : n.getAsByte(); }

    public short getShort(final String key) { final NumericTag n = numeric(key); return n == null ? 0 : n.getAsShort(); }

    public int getInt(final String key) { final NumericTag n = numeric(key); return n == null ? 0 : n.getAsInt(); }

    public long getLong(final String key) { final NumericTag n = numeric(key); return n == null ? 0L : n.getAsLong(); }

    public float getFloat(final String key) { final NumericTag n = numeric(key); return n == null ? 0.0F : n.getAsFloat(); }

    public double getDouble(final String key) { final NumericTag n = numeric(key); return n == null ? 0.0 : n.getAsDouble(); }

    public boolean getBoolean(final String key) { return getByte(key) != 0; }

    public String getString(final String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public byte[] getByteArray(final String key) {
        return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(final String key) {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(final String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }

    public CompoundTag getCompound(final String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements have the given type (an empty list counts), else a new empty list. */
    public ListTag getList(final String key, final int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) return list;
        return new ListTag();
    }

    public void remove(final String key) { tags.remove(key); }

    /** Copies the other compound's entries into this one, merging nested compounds. */
    public CompoundTag merge(final CompoundTag other) {
        for (final Map.Entry<String, Tag> e : other.tags.entrySet()) {
            final Tag value = e.getValue();
            if (value instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                tags.put(e.getKey(), value.copy());
            }
        }
        return this;
    }

    @Override public boolean equals(final Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        tags.keySet().stream().sorted().forEach(k -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quoteAndEscape(k)).append(':').append(tags.get(k));
        });
        return sb.append('}').toString();
    }
}
