/*
 * Extends Create's copycat block entity so hull armor materials keep their variant and thermal
 * state. The redirect narrows when setMaterial treats a new material as the same block.
 * Consumed-item handling rebuilds the material from the stack. Every setMaterial and onLoad also
 * notifies CamoArmorThermal, so thermal tracking follows material changes and block entity loads.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.armor.thermal.CamoArmorThermal;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CopycatBlockEntity.class, remap = false)
abstract class CopycatBlockEntityMixin {
	@Shadow public abstract BlockState getMaterial();
	@Shadow public abstract void setMaterial(BlockState material);

	// Hull armor materials of the same block only count as equal when their variant and thermal state match.
	@Redirect(
		method = "setMaterial",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;is(Lnet/minecraft/world/level/block/Block;)Z", ordinal = 1),
		require = 1
	)
	private boolean arcon$onlyMergeMatchingHullVariants(BlockState existingMaterial, Block newMaterialBlock, BlockState newMaterial) {
		// This redirect replaces the second BlockState.is(Block) call in setMaterial, and require
		// = 1 fails mixin loading if that call is missing. A different block still returns false.
		if (!existingMaterial.is(newMaterialBlock)) {
			return false;
		}
		// Non-hull blocks keep plain block equality.
		if (!(newMaterialBlock instanceof HullArmorBlock)) {
			return true;
		}
		// For hull armor, a state with the same block whose variant or thermal state differs
		// returns false.
		return CamoArmorThermal.matchingMaterial(existingMaterial, newMaterial);
	}

	// Rebuilds the hull armor material from the consumed stack so its selected variant is kept.
	@Inject(method = "setConsumedItem", at = @At("TAIL"))
	private void arcon$restoreVariantFromConsumedStack(ItemStack consumedItem, CallbackInfo ci) {
		BlockState material = getMaterial();
		if (material.getBlock() instanceof HullArmorBlock && ArmorVariantSelection.isArmor(consumedItem)) {
			// This setMaterial call runs this class's setMaterial hooks again, including the
			// redirect and the materialChanged notification.
			setMaterial(CamoArmorThermal.materialFromItem(material, consumedItem));
		}
	}

	@Inject(method = "setMaterial", at = @At("TAIL"))
	private void arcon$materialChanged(BlockState newMaterial, CallbackInfo ci) {
		// Runs at the TAIL of every setMaterial call, including the one from setConsumedItem
		// above.
		CamoArmorThermal.materialChanged((BlockEntity) (Object) this, "material");
	}

	@Inject(method = "onLoad", at = @At("TAIL"))
	private void arcon$resumeThermalDamage(CallbackInfo ci) {
		// Notifies CamoArmorThermal only after Create's own onLoad has finished.
		CamoArmorThermal.loaded((BlockEntity) (Object) this);
	}
}
