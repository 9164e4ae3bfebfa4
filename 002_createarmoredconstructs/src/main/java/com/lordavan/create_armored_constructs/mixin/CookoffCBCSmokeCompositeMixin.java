/*
 * Lets owned CBC shell explosion smoke particles render through the shared cookoff render type and
 * fade inside owned clouds. The composite flag is set once at construction, when the spawn is
 * owned and the client render-fix option is on. The flag then switches the render type, enlarges
 * the render bounding box by the particle's quad size, and scales alpha during render.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.cookoff.CookoffCBCCloudLod;
import com.lordavan.create_armored_constructs.client.cookoff.CookoffJetRenderer;
import com.lordavan.create_armored_constructs.client.cookoff.CookoffParticleRenderType;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "rbasamoyai.createbigcannons.effects.particles.smoke.ShellExplosionSmokeParticle", remap = false)
public abstract class CookoffCBCSmokeCompositeMixin extends TextureSheetParticle {
    @Unique private boolean arcon$composite;

    protected CookoffCBCSmokeCompositeMixin(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void arcon$admission(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                                 SpriteSet sprites, CallbackInfo ci) {
        // Both conditions are read once here, so particles spawned before a config change keep
        // their earlier choice.
        arcon$composite = CookoffCBCCloudLod.ownedSpawn()
            && ArconConfigs.client().ammoCookoff.enableCookoffParticleRenderFix.get();
    }

    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true, remap = false)
    private void arcon$sharedBatch(CallbackInfoReturnable<ParticleRenderType> cir) {
        // Cancelling at HEAD replaces CBC's render type only for composite particles; others keep
        // the original.
        if (arcon$composite) cir.setReturnValue(CookoffParticleRenderType.INSTANCE);
    }

    @Override
    public AABB getRenderBoundingBox(float partialTick) {
        if (!arcon$composite) return super.getRenderBoundingBox(partialTick);
        // Inflating by the quad size makes the box cover the full extent of the quad around the
        // particle position.
        float radius = this.getQuadSize(partialTick);
        return super.getRenderBoundingBox(partialTick).inflate(radius);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        float base = this.alpha;
        // The config is checked again on every frame, so turning the fix off stops the fading at
        // once while the render type chosen at construction stays. Particles younger than 10 ticks
        // keep their full alpha.
        if (arcon$composite && this.age >= 10 && ArconConfigs.client().ammoCookoff.enableCookoffParticleRenderFix.get())
            this.alpha = base * CookoffJetRenderer.ownedCloudOpacity(this.x, this.y, this.z, this.getQuadSize(partialTick));
        // Alpha is restored in finally, so the scaled value never becomes the base for the next
        // frame or for tick.
        try { super.render(buffer, camera, partialTick); } finally { this.alpha = base; }
    }
}
