/*
 * Wraps every ServerPlayerGameMode.useItemOn call in an ArmorPenetrationAdvancement source scope
 * for the acting player. Anything triggered while the player uses an item on a block can then be
 * linked back to that player. The interaction result itself is passed through unchanged.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.advancement.ArmorPenetrationAdvancement;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerPlayerGameMode.class)
public abstract class CbcRedstonePlayerMixin {
    @WrapMethod(method = "useItemOn")
    private InteractionResult arcon$redstoneActor(ServerPlayer player, Level level, ItemStack stack,
            InteractionHand hand, BlockHitResult hit, Operation<InteractionResult> original) {
        // Try-with-resources closes the scope even if the original call throws, so the player
        // never stays attached to later, unrelated actions.
        try (ArmorPenetrationAdvancement.SourceScope ignored = ArmorPenetrationAdvancement.scope(player)) {
            return original.call(player, level, stack, hand, hit);
        }
    }
}
