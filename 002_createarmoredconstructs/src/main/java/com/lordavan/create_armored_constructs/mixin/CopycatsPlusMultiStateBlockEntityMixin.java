/*
 * Applies the hull armor handling to multi-state copycat block entities, where each material
 * belongs to a named part. setMaterial(part, state) gets the same narrowed merge check and ends by
 * telling CamoArmorThermal which part changed. setConsumedItem(part, stack) ends by rebuilding
 * that part's stored hull material from the stack. All hooks use require = 0, so a missing or
 * changed target only skips them.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity", remap = false)
interface CopycatsPlusMultiStateBlockEntityMixin {
    /**
     * Only the second BlockState.is(Block) call in the two-argument setMaterial is redirected.
     * property and requestedState are that method's own arguments, captured after the call's
     * operands.
     */
    @Redirect(method = "setMaterial(Ljava/lang/String;Lnet/minecraft/world/level/block/state/BlockState;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;is(Lnet/minecraft/world/level/block/Block;)Z", ordinal = 1), require = 0)
    default boolean arcon$onlyMergeMatchingHullVariants(BlockState neighbourMaterial, Block requestedBlock, String property, BlockState requestedState) {
        if (!neighbourMaterial.is(requestedBlock)) return false;
        // Outside hull armor the block test decides alone; hull blocks must also satisfy
        // matchingMaterial.
        if (!(requestedBlock instanceof HullArmorBlock)) return true;
        return CamoArmorThermal.matchingMaterial(neighbourMaterial, requestedState);
    }

    @Inject(method = "setMaterial(Ljava/lang/String;Lnet/minecraft/world/level/block/state/BlockState;)V", at = @At("TAIL"), require = 0)
    default void arcon$thermalPartChanged(String part, BlockState state, CallbackInfo ci) {
        // The part name is passed on, so thermal state is keyed per part rather than by the single
        // "material" key used for plain copycats.
        CamoArmorThermal.materialChanged((BlockEntity) (Object) this, part);
    }

    @Inject(method = "setConsumedItem(Ljava/lang/String;Lnet/minecraft/world/item/ItemStack;)V", at = @At("TAIL"), require = 0)
    default void arcon$restoreDamagedPart(String part, ItemStack stack, CallbackInfo ci) {
        // The cast is valid because this mixin is applied to IMultiStateCopycatBlockEntity itself.
        IMultiStateCopycatBlockEntity multi = (IMultiStateCopycatBlockEntity) this;
        MaterialItemStorage.MaterialItem stored = multi.getMaterialItemStorage().getMaterialItem(part);
        // Nothing happens when the part has no stored material item or holds something other than
        // hull armor. The setMaterial call re-enters the hooks above, so thermalPartChanged also
        // runs for this part.
        if (stored != null && stored.material().getBlock() instanceof HullArmorBlock)
            multi.setMaterial(part, CamoArmorThermal.materialFromItem(stored.material(), stack));
    }
}
