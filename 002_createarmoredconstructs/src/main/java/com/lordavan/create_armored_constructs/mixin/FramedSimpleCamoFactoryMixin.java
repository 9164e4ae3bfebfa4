/*
 * Hooks FramedBlocks' simple camo factory at each point where a camo moves between an item and a
 * container. When crafted in, the container takes the item's hull variant. On drop, the item takes
 * back the variant and thermal damage. On creation or crafting, the container takes the item's
 * precise ArmorThermalRecord. The container side is stored through CamoDamageCarrier, which
 * FramedThermalCamoContainerMixin adds to AbstractBlockCamoContainer. Every injector is optional,
 * so it is skipped if FramedBlocks changes.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalRecord;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.armor.thermal.CamoDamageCarrier;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xfacthd.framedblocks.api.camo.block.SimpleBlockCamoContainer;
import xfacthd.framedblocks.api.camo.block.SimpleBlockCamoContainerFactory;

/** Carries the hull armour variant and its thermal damage between camo items and camo containers. */
@Pseudo
@Mixin(value = SimpleBlockCamoContainerFactory.class, remap = false)
abstract class FramedSimpleCamoFactoryMixin
{
    /**
     * Replaces the defaultBlockState call in crafting, so a hull block keeps the stack's chosen
     * variant instead of resetting to the default one. The stack parameter is the crafting
     * method's own argument, captured by the redirect.
     */
    @Redirect(method = "applyCamoInCraftingRecipe",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;defaultBlockState()Lnet/minecraft/world/level/block/state/BlockState;"),
        require = 0)
    private BlockState arcon$craftWithHullVariant(Block block, ItemStack stack)
    {
        BlockState state = block.defaultBlockState();
        return state.getBlock() instanceof HullArmorBlock && ArmorVariantSelection.isArmor(stack)
            ? CamoArmorThermal.materialFromItem(state, stack) : state;
    }

    /**
     * At return, the dropped item is given the container's variant. For damage-bearing states, it
     * also gets the container's exact thermal record.
     */
    @Inject(method = "dropCamo(Lxfacthd/framedblocks/api/camo/block/SimpleBlockCamoContainer;)Lnet/minecraft/world/item/ItemStack;",
        at = @At("RETURN"), require = 0)
    private void arcon$returnHullVariant(SimpleBlockCamoContainer camo, CallbackInfoReturnable<ItemStack> cir)
    {
        BlockState state = camo.getState();
        if (state.getBlock() instanceof HullArmorBlock) {
            ArmorVariantSelection.set(cir.getReturnValue(), state.getValue(HullArmorBlock.VARIANT));
            if (ArmorDamage.applies(state)) {
                // A container created without a record yields null here. Damage is then rebuilt
                // from the block state, so the item always gets a value, though possibly a coarser
                // one.
                ArmorThermalRecord damage = ((CamoDamageCarrier) camo).arcon$getThermalDamage();
                ArmorDamage.write(cir.getReturnValue(), damage == null ? ArmorDamage.fromState(state) : damage);
            }
        }
    }

    /**
     * Runs after a container is placed from an item. The exact record is copied only when both the
     * state and the stack use armour damage, and only when a container was actually made.
     */
    @Inject(method = "createContainer(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;"
        + "Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)Lxfacthd/framedblocks/api/camo/block/SimpleBlockCamoContainer;",
        at = @At("RETURN"), require = 0)
    private void arcon$importPreciseDamage(BlockState state, Level level, BlockPos pos, Player player,
        ItemStack stack, CallbackInfoReturnable<SimpleBlockCamoContainer> cir)
    {
        if (ArmorDamage.applies(state) && ArmorDamage.applies(stack) && cir.getReturnValue() != null)
            ((CamoDamageCarrier) cir.getReturnValue()).arcon$setThermalDamage(ArmorDamage.read(stack));
    }

    /**
     * Crafting has no block state to check, so only the stack decides whether its record is copied
     * onto the new container.
     */
    @Inject(method = "applyCamoInCraftingRecipe(Lnet/minecraft/world/item/ItemStack;)Lxfacthd/framedblocks/api/camo/block/SimpleBlockCamoContainer;",
        at = @At("RETURN"), require = 0)
    private void arcon$craftPreciseDamage(ItemStack stack, CallbackInfoReturnable<SimpleBlockCamoContainer> cir)
    {
        if (ArmorDamage.applies(stack) && cir.getReturnValue() != null)
            ((CamoDamageCarrier) cir.getReturnValue()).arcon$setThermalDamage(ArmorDamage.read(stack));
    }
}
