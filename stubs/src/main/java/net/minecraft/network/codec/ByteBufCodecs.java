// Stand-in for Minecraft's ByteBufCodecs (not the real class): basic stream codecs over a netty ByteBuf.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> UNSIGNED_SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readUnsignedShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of(
        (b, v) -> { FriendlyByteBuf.writeVarInt(b, v.length); b.writeBytes(v); },
        b -> { byte[] a = new byte[FriendlyByteBuf.readVarInt(b)]; b.readBytes(a); return a; });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, b -> FriendlyByteBuf.readNbt(b, NbtAccounter.create(2097152L)));
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> {
        if (t instanceof CompoundTag c) return c;
        throw new DecoderException("Not a compound tag: " + t);
    }, c -> c);
    StreamCodec<ByteBuf, Vector3f> VECTOR3F = StreamCodec.of(FriendlyByteBuf::writeVector3f, FriendlyByteBuf::readVector3f);
    StreamCodec<ByteBuf, Quaternionf> QUATERNIONF = StreamCodec.of(FriendlyByteBuf::writeQuaternion, FriendlyByteBuf::readQuaternion);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, maxLength), b -> FriendlyByteBuf.readUtf(b, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(x -> codec.encode(b, x)); },
            b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int max) {
        return StreamCodec.of(
            (b, c) -> {
                if (c.size() > max) throw new EncoderException(c.size() + " elements exceeded max size of: " + max);
                FriendlyByteBuf.writeVarInt(b, c.size());
                for (V v : c) codec.encode(b, v);
            },
            b -> {
                int n = FriendlyByteBuf.readVarInt(b);
                if (n > max) throw new DecoderException(n + " elements exceeded max size of: " + max);
                C c = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
                for (int i = 0; i < n; i++) c.add(codec.decode(b));
                return c;
            });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> collection(ArrayList::new, codec, max);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
        StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return StreamCodec.of(
            (b, m) -> {
                FriendlyByteBuf.writeVarInt(b, m.size());
                m.forEach((k, v) -> { keys.encode(b, k); values.encode(b, v); });
            },
            b -> {
                int n = FriendlyByteBuf.readVarInt(b);
                M m = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
                for (int i = 0; i < n; i++) m.put(keys.decode(b), values.decode(b));
                return m;
            });
    }

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, java.util.function.ToIntFunction<T> toId) {
        return StreamCodec.of((b, v) -> FriendlyByteBuf.writeVarInt(b, toId.applyAsInt(v)), b -> byId.apply(FriendlyByteBuf.readVarInt(b)));
    }

    /** Encodes through NBT with the given codec. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        DynamicOps<Tag> ops = NbtOps.INSTANCE;
        return TAG.map(
            tag -> codec.parse(ops, tag).getOrThrow(msg -> new DecoderException("Failed to decode: " + msg + " " + tag)),
            value -> codec.encodeStart(ops, value).getOrThrow(msg -> new EncoderException("Failed to encode: " + msg + " " + value)));
    }

    /**
     * Same as fromCodec here, including its 2097152-byte NBT limit. Minecraft reads trusted codecs
     * with an unlimited NBT accounter.
     */
    static <T> StreamCodec<ByteBuf, T> fromCodecTrusted(Codec<T> codec) { return fromCodec(codec); }

    /**
     * Plain NbtOps are used and the buffer's registries are ignored. Minecraft serializes through
     * registry-aware ops taken from the RegistryFriendlyByteBuf.
     */
    static <T> StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) { return fromCodec(codec).cast(); }

    /** Writes registry entries by their id (resource location), so both sides need the same registrations. */
    static <T> StreamCodec<ByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        // Writes the entry's resource location as a string looked up in the built-in registries.
        // Minecraft sends the registry's numeric id as a var-int, resolved through the buffer's
        // registry access.
        return StreamCodec.of(
            (b, v) -> {
                Registry<T> r = BuiltInRegistries.byKey(key);
                FriendlyByteBuf.writeUtf(b, r.getKey(v).toString(), FriendlyByteBuf.MAX_STRING_LENGTH);
            },
            b -> BuiltInRegistries.<T>byKey(key).get(ResourceLocation.parse(FriendlyByteBuf.readUtf(b, FriendlyByteBuf.MAX_STRING_LENGTH))));
    }

    static <T> StreamCodec<ByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> key) {
        // Holders are sent as resource location strings from the built-in registries. Minecraft
        // sends a numeric registry id as a var-int instead.
        return StreamCodec.of(
            (b, h) -> {
                Registry<T> r = BuiltInRegistries.byKey(key);
                ResourceLocation id = h.unwrapKey().map(ResourceKey::location).orElseGet(() -> r.getKey(h.value()));
                FriendlyByteBuf.writeUtf(b, id.toString(), FriendlyByteBuf.MAX_STRING_LENGTH);
            },
            b -> {
                Registry<T> r = BuiltInRegistries.byKey(key);
                ResourceLocation id = ResourceLocation.parse(FriendlyByteBuf.readUtf(b, FriendlyByteBuf.MAX_STRING_LENGTH));
                return r.getHolder(id).<Holder<T>>map(h -> h).orElseThrow(() -> new DecoderException("Unknown " + key + " entry " + id));
            });
    }
}
