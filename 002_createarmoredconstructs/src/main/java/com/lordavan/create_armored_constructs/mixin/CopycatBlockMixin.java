/*
 * Adjusts Create's copycat block for hull armor materials in both directions. When a stack is
 * applied, CamoArmorThermal rebuilds the accepted state from that stack. When the block is picked,
 * the returned stack gets the material's variant and, where armor damage applies, its damage
 * value. Both hooks run at RETURN and replace the result only when it involves a HullArmorBlock.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CopycatBlock.class, remap = false)
abstract class CopycatBlockMixin {
	// Applies the variant and thermal state carried by the applied stack to an accepted hull armor material.
	@Inject(method = "getAcceptedBlockState", at = @At("RETURN"), cancellable = true)
	private void arcon$preserveHullArmorVariant(Level world, BlockPos pos, ItemStack stack, Direction clickedFace,
			CallbackInfoReturnable<BlockState> cir) {
		BlockState state = cir.getReturnValue();
		// A null return means the stack was rejected, and it stays null.
		if (state != null && state.getBlock() instanceof HullArmorBlock) {
			cir.setReturnValue(CamoArmorThermal.materialFromItem(state, stack));
		}
	}

	// Writes the material's variant and armor damage onto the picked hull armor stack.
	@Inject(method = "getCloneItemStack", at = @At("RETURN"), cancellable = true)
	private void arcon$pickHullArmorMaterial(BlockState state, HitResult target, LevelReader world, BlockPos pos,
			Player player, CallbackInfoReturnable<ItemStack> cir) {
		// Without a copycat block entity there is no material to read, so the original pick is
		// kept.
		if (!(world.getBlockEntity(pos) instanceof CopycatBlockEntity copycat)) {
			return;
		}
		BlockState material = copycat.getMaterial();
		ItemStack picked = cir.getReturnValue();
		// Only picks that already resolved to the hull armor block's own item are changed; all
		// other picks pass through.
		if (material.getBlock() instanceof HullArmorBlock && picked != null && picked.is(material.getBlock().asItem())) {
			int variant = material.getValue(HullArmorBlock.VARIANT);
			ItemStack consumed = copycat.getConsumedItem();
			// The consumed stack's selected variant wins over the state's VARIANT when the same
			// item was consumed and its selection is nonzero. Zero falls back to the state.
			// Example: state variant 2 with consumed variant 5 gives 5, while consumed variant 0
			// gives 2.
			if (consumed.is(picked.getItem())) {
				int stackVariant = ArmorVariantSelection.get(consumed);
				if (stackVariant != 0) {
					variant = stackVariant;
				}
			}
			ArmorVariantSelection.set(picked, variant);
			if (ArmorDamage.applies(material)) {
				// Damage comes from the consumed stack when armor damage applies to it; otherwise
				// it comes from the block state.
				ArmorDamage.write(picked, ArmorDamage.applies(consumed) ? ArmorDamage.read(consumed) : ArmorDamage.fromState(material));
			}
			cir.setReturnValue(picked);
		}
	}
}
