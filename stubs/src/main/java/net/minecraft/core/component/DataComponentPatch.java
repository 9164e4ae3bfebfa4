// Stand-in for Minecraft's DataComponentPatch (not the real class): added/changed values and removals against a prototype.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** Map form: "ns:id" -> value for set components, "!ns:id" -> {} for removed ones. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Builder b = builder();
                List<String> errors = new ArrayList<>();
                entries.forEach(p -> {
                    String key = ops.getStringValue(p.getFirst()).result().orElse(null);
                    if (key == null) { errors.add("non-string key"); return; }
                    // A removal key naming a transient type is accepted and recorded here;
                    // Minecraft's key codec rejects transient types whether or not the key starts
                    // with "!".
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null) { errors.add("unknown component " + key); return; }
                    if (removed) { b.remove(type); return; }
                    decodeInto(b, type, ops, p.getSecond(), errors);
                });
                if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
                return DataResult.success(Pair.of(b.build(), ops.empty()));
            });
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null || e.getKey().isTransient()) continue;
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.emptyMap());
                } else {
                    DataResult<T> v = ((Codec) e.getKey().codecOrThrow()).encodeStart(ops, e.getValue().get());
                    if (v.error().isPresent()) return v;
                    out.put(ops.createString(id.toString()), v.getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(out));
        }
    };

    /** Count, then per entry: id, present flag, and the value through the type's stream codec (or its codec over NBT). */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            Builder b = builder();
            for (int i = 0; i < n; i++) {
                ResourceLocation id = buf.readResourceLocation();
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                if (type == null) throw new DecoderException("Unknown data component " + id);
                if (buf.readBoolean()) readInto(b, type, buf);
                else b.remove(type);
            }
            return b.build();
        }

        // Writes one count and, per entry, the id as a resource location, a present flag and the
        // value; Minecraft's patch stream codec writes separate added and removed counts and
        // numeric registry ids, so these bytes do not match the game's format.
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            buf.writeVarInt(patch.map.size());
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null) throw new EncoderException("Unregistered data component " + e.getKey());
                buf.writeResourceLocation(id);
                buf.writeBoolean(e.getValue().isPresent());
                if (e.getValue().isPresent()) ((StreamCodec) valueCodec(e.getKey())).encode(buf, e.getValue().get());
            }
        }
    };

    private static <V> StreamCodec<? super RegistryFriendlyByteBuf, V> valueCodec(DataComponentType<V> type) {
        if (type.streamCodec() != null) return type.streamCodec();
        return ByteBufCodecs.fromCodec(type.codecOrThrow());
    }

    private static <V> void readInto(Builder b, DataComponentType<V> type, RegistryFriendlyByteBuf buf) {
        b.set(type, valueCodec(type).decode(buf));
    }

    private static <V, T> void decodeInto(Builder b, DataComponentType<V> type, DynamicOps<T> ops, T value, List<String> errors) {
        if (type.codec() == null) { errors.add("transient component " + type); return; }
        DataResult<V> r = type.codec().parse(ops, value);
        r.result().ifPresentOrElse(v -> b.set(type, v), () -> errors.add("bad value for " + type + ": " + r.error().map(e -> e.messageSupplier().get()).orElse("")));
    }

    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    public static Builder builder() { return new Builder(); }

    /** Optional.of(value) when set, Optional.empty() when removed, null when the patch does not touch the type. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return map.entrySet(); }
    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }

    public DataComponentPatch forget(java.util.function.Predicate<DataComponentType<?>> predicate) {
        Map<DataComponentType<?>, Optional<?>> m = new LinkedHashMap<>(map);
        m.keySet().removeIf(predicate);
        return m.isEmpty() ? EMPTY : new DataComponentPatch(m);
    }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.map.equals(map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return "Patch" + map; }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) { map.put(type, Optional.of(value)); return this; }
        public <T> Builder remove(DataComponentType<T> type) { map.put(type, Optional.empty()); return this; }
        public <T> Builder set(TypedDataComponent<T> c) { return set(c.type(), c.value()); }
        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(map); }
    }
}
