/*
 * Runs after Copycats+ decides which block state a copycat takes from an item. A hull armor result
 * is replaced by CamoArmorThermal.materialFromItem, built from the same stack, so the stack shapes
 * the stored material; any other result passes through unchanged. Picking a Copycats+ block goes
 * through CopycatsPlusPickBlock, which returns the hull armor it wears.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.compat.CopycatsPlusPickBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.copycatsplus.copycats.foundation.copycat.ICopycatBlock", remap = false)
interface CopycatsPlusBlockMixin {
    @Inject(method = "getAcceptedBlockState", at = @At("RETURN"), cancellable = true, require = 0)
    default void arcon$preserveHullVariant(Level level, BlockPos pos, ItemStack stack, Direction face,
                                           CallbackInfoReturnable<BlockState> cir) {
        // The returned state can be null when no state is accepted; that case and non-hull blocks
        // are left exactly as returned.
        BlockState accepted = cir.getReturnValue();
        if (accepted != null && accepted.getBlock() instanceof HullArmorBlock)
            cir.setReturnValue(CamoArmorThermal.materialFromItem(accepted, stack));
    }

    @Inject(method = "getCloneItemStack", at = @At("RETURN"), cancellable = true, require = 0)
    default void arcon$pickHullArmorMaterial(BlockState state, HitResult target, LevelReader level, BlockPos pos,
                                             Player player, CallbackInfoReturnable<ItemStack> cir) {
        cir.setReturnValue(CopycatsPlusPickBlock.pick(state, target, level, pos, player, cir.getReturnValue()));
    }
}
