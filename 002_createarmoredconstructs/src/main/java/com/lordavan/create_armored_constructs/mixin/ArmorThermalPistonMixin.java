/*
 * On server levels, brackets the vanilla piston's moveBlocks with PistonThermalTransfer.begin and
 * finish. Any forTarget lookups made while blocks are moved therefore fall between those two
 * calls. Client levels just run the original move.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.PistonThermalTransfer;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PistonBaseBlock.class)
public abstract class ArmorThermalPistonMixin {
	@WrapMethod(method = "moveBlocks")
	private boolean arcon$transferDamage(
			Level world,
			BlockPos pos,
			Direction direction,
			boolean extending,
			Operation<Boolean> original
	) {
		if (!(world instanceof ServerLevel level)) {
			return original.call(world, pos, direction, extending);
		}
		PistonThermalTransfer.begin(level, pos, direction, extending);
		try {
			return original.call(world, pos, direction, extending);
		} finally {
			// Because finish runs in finally, it is called whether the move returns true, returns
			// false or throws.
			PistonThermalTransfer.finish();
		}
	}
}
