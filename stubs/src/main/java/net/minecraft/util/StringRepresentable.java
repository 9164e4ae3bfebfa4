// Stand-in for Minecraft's StringRepresentable (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.datafixers.util.Pair;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(final Supplier<E[]> values) {
        return fromEnumWithMapping(values, Function.identity());
    }

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnumWithMapping(final Supplier<E[]> values,
                                                                                     final Function<String, String> keyMapper) {
        final E[] array = values.get();
        final Map<String, E> byName = Arrays.stream(array)
                .collect(Collectors.toMap(e -> keyMapper.apply(e.getSerializedName()), e -> e, (a, b) -> a));
        return new EnumCodec<>(array, name -> name == null ? null : byName.get(name));
    }

    static <T extends StringRepresentable> Codec<T> fromValues(final Supplier<T[]> values) {
        final T[] array = values.get();
        final Map<String, T> byName = Arrays.stream(array).collect(Collectors.toMap(StringRepresentable::getSerializedName, e -> e, (a, b) -> a));
        return new StringRepresentableCodec<>(array, byName::get);
    }

    /** Reads and writes the serialized name; ordinal numbers are accepted on decode too. */
    class StringRepresentableCodec<S extends StringRepresentable> implements Codec<S> {
        private final S[] values;
        private final Function<String, S> byName;

        public StringRepresentableCodec(final S[] values, final Function<String, S> byName) {
            this.values = values;
            this.byName = byName;
        }

        /**
         * Any input that is not a string is tried as an ordinal, whatever the ops. In Minecraft,
         * ordinals are read only for ops that compress maps, and then names are not.
         */
        @Override
        public <T> DataResult<Pair<S, T>> decode(final DynamicOps<T> ops, final T input) {
            final DataResult<String> name = ops.getStringValue(input);
            if (name.isSuccess()) {
                final S value = byName.apply(name.getOrThrow());
                return value != null ? DataResult.success(Pair.of(value, ops.empty()))
                        : DataResult.error(() -> "Unknown element name: " + name.getOrThrow());
            }
            return ops.getNumberValue(input).flatMap(n -> {
                final int id = n.intValue();
                return id >= 0 && id < values.length ? DataResult.success(Pair.of(values[id], ops.empty()))
                        : DataResult.error(() -> "Unknown element id: " + id);
            });
        }

        /**
         * The name is always written, even for ops that compress maps, where Minecraft writes the
         * ordinal instead.
         */
        @Override
        public <T> DataResult<T> encode(final S input, final DynamicOps<T> ops, final T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createString(input.getSerializedName()));
        }
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> extends StringRepresentableCodec<E> {
        private final Function<String, E> resolver;

        public EnumCodec(final E[] values, final Function<String, E> resolver) {
            super(values, resolver);
            this.resolver = resolver;
        }

        public E byName(final String name) { return resolver.apply(name); }

        public E byName(final String name, final E defaultValue) {
            final E value = resolver.apply(name);
            return value != null ? value : defaultValue;
        }
    }
}
