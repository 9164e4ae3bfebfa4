/*
 * Tints the break particles of arcon items with the item's layer-0 tint color. After the particle
 * constructor finishes, items from other namespaces are skipped. Items covered by ArmorDamage
 * whose damage scale is at least 0.5 keep the default colors. Otherwise the tint is read and,
 * unless it is absent or white, it becomes the particle's color.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorDamage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BreakingItemParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BreakingItemParticle.class)
public abstract class ArconItemParticleColorMixin {
    @Inject(method = "<init>(Lnet/minecraft/client/multiplayer/ClientLevel;DDDDDDLnet/minecraft/world/item/ItemStack;)V",
            at = @At("TAIL"))
    private void arcon$useItemTint(ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz, ItemStack stack,
                                   CallbackInfo callback) {
        if (!"arcon".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace())) return;
        // With a damage scale of 0.7, for example, the method returns here and the particle keeps
        // its texture colors.
        if (ArmorDamage.applies(stack) && ArmorDamage.read(stack).scale >= 0.5) return;
        int color = Minecraft.getInstance().getItemColors().getColor(stack, 0);
        // Masking to 24 bits treats white as no tint whatever its alpha. A tint of 0x3366CC gives
        // the channels 51/255, 102/255 and 204/255, that is 0.2, 0.4 and 0.8.
        if (color == -1 || (color & 0xffffff) == 0xffffff) return;
        ((Particle) (Object) this).setColor(((color >> 16) & 255) / 255.0F,
                ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F);
    }
}
