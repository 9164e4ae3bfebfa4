/*
 * Adjusts Copycats+ single-material copycat block entities when their material is a
 * HullArmorBlock. The redirect narrows a block-equality check in setMaterial, so hull materials
 * must also pass CamoArmorThermal.matchingMaterial. After setConsumedItem, the material is rebuilt
 * from the consumed stack. Every setMaterial and onLoad ends by notifying CamoArmorThermal.
 * @Pseudo and require = 0 let the game start without Copycats+ or when a target has changed.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.copycatsplus.copycats.foundation.copycat.ICopycatBlockEntity", remap = false)
interface CopycatsPlusBlockEntityMixin {
    /**
     * Shadows of the target interface's own methods, so the default methods below can read and
     * replace the stored material.
     */
    @Shadow BlockState getMaterial();
    @Shadow void setMaterial(BlockState state);

    /**
     * Replaces only the second BlockState.is(Block) call inside setMaterial (ordinal 1).
     * requestedState is the setMaterial argument, captured after the call's own two operands.
     */
    @Redirect(method = "setMaterial", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;is(Lnet/minecraft/world/level/block/Block;)Z", ordinal = 1), require = 0)
    default boolean arcon$onlyMergeMatchingHullVariants(BlockState neighbourMaterial, Block requestedBlock, BlockState requestedState) {
        if (!neighbourMaterial.is(requestedBlock)) return false;
        // Non-hull blocks keep the plain block comparison; hull blocks also need matching material
        // states before they count as equal.
        if (!(requestedBlock instanceof HullArmorBlock)) return true;
        return CamoArmorThermal.matchingMaterial(neighbourMaterial, requestedState);
    }

    @Inject(method = "setConsumedItem", at = @At("TAIL"), require = 0)
    default void arcon$restoreVariantFromConsumedStack(ItemStack stack, CallbackInfo ci) {
        BlockState material = this.getMaterial();
        if (material.getBlock() instanceof HullArmorBlock && ArmorVariantSelection.isArmor(stack)) {
            // This nested setMaterial passes through the setMaterial hooks in this interface
            // again, so materialChanged fires a second time for the same consumed item.
            this.setMaterial(CamoArmorThermal.materialFromItem(material, stack));
        }
    }

    @Inject(method = "setMaterial", at = @At("TAIL"), require = 0)
    default void arcon$thermalMaterialChanged(BlockState state, CallbackInfo ci) {
        CamoArmorThermal.materialChanged((BlockEntity) (Object) this, "material");
    }

    @Inject(method = "onLoad", at = @At("TAIL"), require = 0)
    default void arcon$resumeThermalDamage(CallbackInfo ci) {
        CamoArmorThermal.loaded((BlockEntity) (Object) this);
    }

}
