/*
 * Hooks the end of setPlacedBy for every Create kinetic block. It acts only when the block is a
 * mechanical crafter placed by a server player.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.advancement.MechanicalCrafterOwner;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.content.kinetics.crafter.MechanicalCrafterBlock;
import com.simibubi.create.content.kinetics.crafter.MechanicalCrafterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records the placing player as the owner of a newly placed mechanical crafter. */
@Mixin(value = KineticBlock.class, remap = false)
public abstract class MechanicalCrafterPlacementOwnerMixin
{
    @Inject(method = "setPlacedBy", at = @At("TAIL"), remap = false)
    private void arcon$rememberMechanicalCrafterOwner(Level level, BlockPos pos, BlockState state, LivingEntity placer,
        ItemStack stack, CallbackInfo ci)
    {
        // The inject targets the shared KineticBlock method, so other kinetic blocks and
        // non-player placers return here at once.
        if (!((Object) this instanceof MechanicalCrafterBlock) || !(placer instanceof ServerPlayer player)) return;

        // The pattern check skips positions whose block entity is missing or of another type. An
        // owner is set only on a real crafter, which also marks it dirty.
        if (level.getBlockEntity(pos) instanceof MechanicalCrafterBlockEntity crafter)
            ((MechanicalCrafterOwner) crafter).arcon$setCraftingOwner(player.getUUID());
    }
}
