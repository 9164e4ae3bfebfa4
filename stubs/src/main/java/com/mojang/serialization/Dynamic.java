// Stand-in for DataFixerUpper's Dynamic (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.serialization;

import java.util.Objects;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(final DynamicOps<T> ops) { this(ops, ops.empty()); }

    public Dynamic(final DynamicOps<T> ops, final T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() { return ops; }

    public T getValue() { return value; }

    public <U> Dynamic<U> convert(final DynamicOps<U> outOps) {
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    public <U> U cast(final DynamicOps<U> outOps) { return ops.convertTo(outOps, value); }

    public DataResult<Dynamic<T>> getElement(final String key) {
        return ops.get(value, key).map(v -> new Dynamic<>(ops, v));
    }

    public DataResult<String> asString() { return ops.getStringValue(value); }

    public String asString(final String defaultValue) { return asString().result().orElse(defaultValue); }

    public Number asNumber(final Number defaultValue) { return ops.getNumberValue(value, defaultValue); }

    public int asInt(final int defaultValue) { return asNumber(defaultValue).intValue(); }

    public long asLong(final long defaultValue) { return asNumber(defaultValue).longValue(); }

    public float asFloat(final float defaultValue) { return asNumber(defaultValue).floatValue(); }

    public double asDouble(final double defaultValue) { return asNumber(defaultValue).doubleValue(); }

    public boolean asBoolean(final boolean defaultValue) { return ops.getBooleanValue(value).result().orElse(defaultValue); }

    public <A> DataResult<A> read(final Decoder<? extends A> decoder) { return decoder.parse(ops, value).map(a -> (A) a); }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Dynamic<?> d && Objects.equals(ops, d.ops) && Objects.equals(value, d.value);
    }

    @Override
    public int hashCode() { return Objects.hash(ops, value); }

    @Override
    public String toString() { return "Dynamic[" + value + "]"; }
}
