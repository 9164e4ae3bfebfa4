/*
 * Exposes AbstractContainerScreen's protected leftPos and topPos, the screen's top-left corner.
 */
package com.lordavan.create_armored_constructs.mixin.banner.accessor;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Targets AbstractContainerScreen, so it applies to every container screen, not only the creative
 * one.
 */
@Mixin(AbstractContainerScreen.class)
public interface CreativeModeInventoryScreenAccessor {
    @Accessor("leftPos")
    int arcon$getLeftPos();

    @Accessor("topPos")
    int arcon$getTopPos();
}
