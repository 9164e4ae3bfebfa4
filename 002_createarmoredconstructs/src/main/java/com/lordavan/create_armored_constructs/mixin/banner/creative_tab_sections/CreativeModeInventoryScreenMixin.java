/*
 * Hooks the vanilla creative inventory screen so the mod's own tab gets its own item layout and
 * overlay, and items seen from other tabs get a section title in their tooltip. Selecting a tab
 * rebuilds the grid, each render draws banners on top, and tooltip building adds one blue line.
 */
package com.lordavan.create_armored_constructs.mixin.banner.creative_tab_sections;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.banner.ArconCreativeTabItems;
import com.lordavan.create_armored_constructs.client.banner.SimulatedCreativeTab;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeModeInventoryScreen.class)
public class CreativeModeInventoryScreenMixin{
    /**
     * Vanilla's static record of the open tab; the render and tooltip hooks compare it against the
     * mod's tab.
     */
    @Shadow
    private static CreativeModeTab selectedTab;

    @Inject(method="selectTab",at=@At("TAIL"))
    private void arcon$layoutSelectedTab(CreativeModeTab tab,CallbackInfo ci){
        // Every other tab keeps the grid vanilla built.
        if(tab!=CreateArmoredConstructs.ARCON_TAB.get())return;
        var menu=((CreativeModeInventoryScreen)(Object)this).getMenu();
        // This runs after vanilla has filled menu.items, so the list is emptied and refilled with
        // the sectioned layout rather than added to.
        menu.items.clear();
        menu.items.addAll(ArconCreativeTabItems.displayLayout(tab.getDisplayItems()));
        // Returns to the top so the view fits the new list; through the ItemPickerMenu hook this
        // also sets SimulatedCreativeTab.CURRENT_ROW to the first row.
        menu.scrollTo(0f);
    }

    @Inject(method="render",at=@At("TAIL"))
    private void arcon$render(GuiGraphics guiGraphics,int mouseX,int mouseY,float partialTick,CallbackInfo ci){
        if(selectedTab==CreateArmoredConstructs.ARCON_TAB.get()){
            SimulatedCreativeTab.renderBanners((CreativeModeInventoryScreen)(Object)this,guiGraphics,mouseX,mouseY);
        }
    }

    @Inject(method="getTooltipFromContainerItem",at=@At("RETURN"))
    private void arcon$appendSectionSource(ItemStack stack,CallbackInfoReturnable<List<Component>> cir){
        if(selectedTab==CreateArmoredConstructs.ARCON_TAB.get())return;
        var title=ArconCreativeTabItems.getSectionTitle(stack);
        if(title==null)return;
        var tooltip=cir.getReturnValue();
        // Index min(1,size) puts the title right after the item name, or first when the list is
        // empty.
        tooltip.add(Math.min(1,tooltip.size()),title.copy().withStyle(ChatFormatting.BLUE));
    }
}
