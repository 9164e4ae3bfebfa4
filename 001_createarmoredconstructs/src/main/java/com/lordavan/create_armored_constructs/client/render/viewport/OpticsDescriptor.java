package com.lordavan.create_armored_constructs.client.render.viewport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Generic, immutable parameter container keyed by {@link ResourceLocation}.
 *
 * <p>Values are read back in a type-checked way via {@link #get(ResourceLocation, Class)};
 * missing keys or values of another type yield an empty result.
 */
public final class OpticsDescriptor {

    private static final OpticsDescriptor EMPTY = new OpticsDescriptor(java.util.Map.of());

    private final Map<ResourceLocation, Object> params;

    private OpticsDescriptor(Map<ResourceLocation, Object> params) {
        this.params = Collections.unmodifiableMap(new HashMap<ResourceLocation, Object>(params));
    }

    public static OpticsDescriptor empty() { return EMPTY; }

    public static Builder builder() { return new Builder(); }

    public <T> Optional<T> get(ResourceLocation key, Class<T> type) {
        Object v = params.get(key);
        if (v == null || !type.isInstance(v)) return Optional.empty();
        return Optional.of(type.cast(v));
    }

    public Map<ResourceLocation, Object> entries() { return params; }

    public static final class Builder {
        private final Map<ResourceLocation, Object> data = new HashMap<ResourceLocation, Object>();
        private Builder() {}
        public Builder put(ResourceLocation key, Object value) { data.put(key, value); return this; }
        public OpticsDescriptor build() {
            return data.isEmpty() ? OpticsDescriptor.EMPTY : new OpticsDescriptor(data);
        }
    }
}
