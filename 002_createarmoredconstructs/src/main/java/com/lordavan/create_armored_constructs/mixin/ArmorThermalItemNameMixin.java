/*
 * Replaces every item name with whatever ArmorThermalText.name returns for the stack, given the
 * name the method originally produced.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalText;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ArmorThermalItemNameMixin {
	@Inject(method = "getName", at = @At("RETURN"), cancellable = true)
	private void arcon$damageName(
			ItemStack stack,
			CallbackInfoReturnable<Component> callback
	) {
		// This runs for all items, not just armor, so ArmorThermalText.name must return a name for
		// every stack it is given.
		callback.setReturnValue(
				ArmorThermalText.name(stack, callback.getReturnValue())
		);
	}
}
