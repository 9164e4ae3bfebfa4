// Stand-in for Catnip's BindableTexture (not the real class): a texture that can be bound for drawing.
package net.createmod.catnip.render;

import net.minecraft.resources.ResourceLocation;

public interface BindableTexture {
    ResourceLocation getLocation();

    default void bind() {
    }
}
