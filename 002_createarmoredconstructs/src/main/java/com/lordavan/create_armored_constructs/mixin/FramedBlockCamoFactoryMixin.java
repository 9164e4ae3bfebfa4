/*
 * When FramedBlocks is present, this fixes up the block state that its generic camo factory
 * derives from an item stack. @Pseudo with require = 0 lets the mixin load and the injection be
 * skipped without error if that class or method is absent.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps the chosen hull armour variant in the block state built from a camo item. */
@Pseudo
@Mixin(targets = "xfacthd.framedblocks.api.camo.block.AbstractBlockCamoContainerFactory", remap = false)
abstract class FramedBlockCamoFactoryMixin
{
    @Inject(method = "getStateFromItemStack", at = @At("RETURN"), cancellable = true, require = 0)
    private void arcon$preserveHullVariant(Level level, BlockPos pos, Player player, ItemStack stack,
        CallbackInfoReturnable<BlockState> cir)
    {
        BlockState state = cir.getReturnValue();
        // The state is replaced only when the camo block is a HullArmorBlock and the stack carries
        // an armour variant. Otherwise FramedBlocks' result is left as it was, including a null
        // one.
        if (state != null && state.getBlock() instanceof HullArmorBlock && ArmorVariantSelection.isArmor(stack))
            cir.setReturnValue(CamoArmorThermal.materialFromItem(state, stack));
    }
}
