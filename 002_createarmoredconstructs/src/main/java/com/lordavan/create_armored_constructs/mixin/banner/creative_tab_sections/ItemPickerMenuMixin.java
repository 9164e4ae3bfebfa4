/*
 * Copies the creative grid's scroll position, as a row index, into shared state before each scroll
 * is applied, so banner drawing can follow the visible rows.
 */
package com.lordavan.create_armored_constructs.mixin.banner.creative_tab_sections;

import com.lordavan.create_armored_constructs.client.banner.SimulatedCreativeTab;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.ItemPickerMenu.class)
public abstract class ItemPickerMenuMixin{
    @Shadow
    protected abstract int getRowIndexForScroll(float scrollAmount);

    @Inject(method="scrollTo",at=@At("HEAD"))
    private void arcon$scrollTo(float scrollAmount,CallbackInfo ci){
        // Runs at HEAD, so CURRENT_ROW is set from the requested amount even before vanilla moves
        // the grid.
        SimulatedCreativeTab.CURRENT_ROW=getRowIndexForScroll(scrollAmount);
    }
}
