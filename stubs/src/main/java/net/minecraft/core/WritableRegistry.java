// Stand-in for Minecraft's WritableRegistry (not the real class): only what the arcon mod uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);
}
