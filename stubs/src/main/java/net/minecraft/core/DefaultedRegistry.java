// Stand-in for Minecraft's DefaultedRegistry (not the real class): only what the arcon mod uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
