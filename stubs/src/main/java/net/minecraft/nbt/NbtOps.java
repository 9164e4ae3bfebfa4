// Stand-in for Minecraft's NbtOps (not the real class): DynamicOps over the NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override public Tag createNumeric(final Number value) {
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override public Tag createByte(final byte value) { return ByteTag.valueOf(value); }

    @Override public Tag createShort(final short value) { return ShortTag.valueOf(value); }

    @Override public Tag createInt(final int value) { return IntTag.valueOf(value); }

    @Override public Tag createLong(final long value) { return LongTag.valueOf(value); }

    @Override public Tag createFloat(final float value) { return FloatTag.valueOf(value); }

    @Override public Tag createDouble(final double value) { return DoubleTag.valueOf(value); }

    @Override public Tag createBoolean(final boolean value) { return ByteTag.valueOf(value); }

    @Override public Tag createString(final String value) { return StringTag.valueOf(value); }

    @Override public DataResult<Number> getNumberValue(final Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<String> getStringValue(final Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    /** Builds a ListTag; elements of mixed types are wrapped into compounds under the key "". */
    @Override public Tag createList(final Stream<Tag> input) {
        final List<Tag> values = input.toList();
        if (values.isEmpty()) return new ListTag();
        final byte type = values.get(0).getId();
        final boolean mixed = values.stream().anyMatch(t -> t.getId() != type);
        if (type == Tag.TAG_BYTE && !mixed) return new ByteArrayTag(values.stream().map(t -> ((NumericTag) t).getAsByte()).toList());
        if (type == Tag.TAG_INT && !mixed) return new IntArrayTag(values.stream().map(t -> ((NumericTag) t).getAsInt()).toList());
        if (type == Tag.TAG_LONG && !mixed) return new LongArrayTag(values.stream().map(t -> ((NumericTag) t).getAsLong()).toList());
        final ListTag list = new ListTag();
        for (final Tag t : values) {
            if (mixed) {
                // A compound that holds the key "" is wrapped again here even when it has other
                // keys too; Minecraft leaves a compound unwrapped unless "" is its only key, so
                // the two can give different lists for mixed input.
                final CompoundTag wrapper = t instanceof CompoundTag c && !c.contains("") ? c : wrap(t);
                list.add(wrapper);
            } else {
                list.add(t);
            }
        }
        return list;
    }

    private static CompoundTag wrap(final Tag tag) {
        final CompoundTag wrapper = new CompoundTag();
        wrapper.put("", tag);
        return wrapper;
    }

    @Override public Tag createMap(final Stream<Pair<Tag, Tag>> map) {
        final CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    @Override public Tag createIntList(final IntStream input) { return new IntArrayTag(input.toArray()); }

    @Override public Tag createLongList(final LongStream input) { return new LongArrayTag(input.toArray()); }

    @Override public Tag createByteList(final ByteBuffer input) {
        final ByteBuffer buffer = input.duplicate().clear();
        final byte[] bytes = new byte[buffer.capacity()];
        buffer.get(0, bytes);
        return new ByteArrayTag(bytes);
    }

    @Override public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(final Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
    }

    @Override public DataResult<MapLike<Tag>> getMap(final Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(new MapLike<>() {
            @Override public Tag get(final Tag key) { return c.get(key.getAsString()); }
            @Override public Tag get(final String key) { return c.get(key); }
            @Override public Stream<Pair<Tag, Tag>> entries() {
                return c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k)));
            }
            @Override public String toString() { return "MapLike[" + c + "]"; }
        });
    }

    @Override public DataResult<Stream<Tag>> getStream(final Tag input) {
        if (input instanceof ListTag list) {
            if (list.getElementType() == Tag.TAG_COMPOUND) {
                return DataResult.success(list.stream().map(t -> t instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : t));
            }
            return DataResult.success(list.stream());
        }
        if (input instanceof CollectionTag<?> collection) return DataResult.success(collection.stream().map(t -> (Tag) t));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<IntStream> getIntStream(final Tag input) {
        return input instanceof IntArrayTag a ? DataResult.success(IntStream.of(a.getAsIntArray())) : DynamicOps.super.getIntStream(input);
    }

    @Override public DataResult<LongStream> getLongStream(final Tag input) {
        return input instanceof LongArrayTag a ? DataResult.success(LongStream.of(a.getAsLongArray())) : DynamicOps.super.getLongStream(input);
    }

    @Override public DataResult<ByteBuffer> getByteBuffer(final Tag input) {
        return input instanceof ByteArrayTag a ? DataResult.success(ByteBuffer.wrap(a.getAsByteArray())) : DynamicOps.super.getByteBuffer(input);
    }

    @Override public DataResult<Tag> mergeToList(final Tag list, final List<Tag> values) {
        if (list != EndTag.INSTANCE && !(list instanceof CollectionTag<?>)) {
            return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        }
        final List<Tag> all = new ArrayList<>();
        if (list instanceof CollectionTag<?> collection) getStream(collection).getOrThrow().forEach(all::add);
        all.addAll(values);
        return DataResult.success(createList(all.stream()));
    }

    @Override public DataResult<Tag> mergeToMap(final Tag map, final Map<Tag, Tag> values) {
        if (map != EndTag.INSTANCE && !(map instanceof CompoundTag)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        }
        final CompoundTag result = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        for (final Map.Entry<Tag, Tag> e : values.entrySet()) {
            if (!(e.getKey() instanceof StringTag key)) return DataResult.error(() -> "key is not a string: " + e.getKey(), map);
            result.put(key.getAsString(), e.getValue());
        }
        return DataResult.success(result);
    }

    @Override public Tag remove(final Tag input, final String key) {
        if (input instanceof CompoundTag c) {
            final CompoundTag copy = c.copy();
            copy.remove(key);
            return copy;
        }
        return input;
    }

    @Override public String toString() { return "NBT"; }
}
