/*
 * Adds client-side distance level-of-detail and Ponder redirection to CBC shell explosion cloud
 * particles. At construction each cloud records whether CookoffCBCCloudLod.ownedSpawn() reported
 * it as owned. Only owned clouds have their tick bracketed by CookoffCBCCloudLod.begin and end,
 * and only they have particle quality lowered with camera distance. Separately, every cloud sends
 * the particles it spawns during tick to the Ponder level from CookoffCBCBlastEffects.ponderTarget
 * whenever one is set, instead of to the client level.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.cookoff.CookoffCBCBlastEffects;
import com.lordavan.create_armored_constructs.client.cookoff.CookoffCBCCloudLod;
import com.lordavan.create_armored_constructs.config.ArconClientConfig;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "rbasamoyai.createbigcannons.effects.particles.explosions.ShellExplosionCloudParticle", remap = false)
public abstract class CookoffCBCCloudLodMixin extends NoRenderParticle {
    @Shadow @Final private float power;
    /**
     * Fixed at construction; clouds that are not owned keep CBC's tick and quality behavior
     * unchanged.
     */
    @Unique private boolean arcon$owned;

    protected CookoffCBCCloudLodMixin(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void arcon$ownedCloud(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                                  float power, boolean blast, CallbackInfo ci) {
        // Read at RETURN, so the flag reflects the spawn context that was active while this
        // particle was built.
        arcon$owned = CookoffCBCCloudLod.ownedSpawn();
    }

    @WrapMethod(method = "tick", remap = false)
    private void arcon$scopeChildren(Operation<Void> original) {
        if (!arcon$owned) { original.call(); return; }
        CookoffCBCCloudLod.begin();
        // The finally block makes sure end always pairs with begin, even if tick throws, so the
        // begin/end state cannot leak into later particles.
        try { original.call(); } finally { CookoffCBCCloudLod.end(); }
    }

    /**
     * The value require = 2 makes mixin application fail unless both addParticle calls in tick are
     * matched.
     */
    @WrapOperation(method = "tick", at = @At(value = "INVOKE", target =
        "Lnet/minecraft/client/multiplayer/ClientLevel;addParticle(Lnet/minecraft/core/particles/ParticleOptions;ZDDDDDD)V"), remap = false, require = 2)
    private void arcon$ponderChildren(ClientLevel level, ParticleOptions options, boolean far, double x, double y, double z,
                                      double dx, double dy, double dz, Operation<Void> original) {
        PonderLevel ponder = CookoffCBCBlastEffects.ponderTarget();
        // Ponder's addParticle takes no far-render flag, so far is dropped on that path.
        if (ponder == null) original.call(level, options, far, x, y, z, dx, dy, dz);
        else ponder.addParticle(options, x, y, z, dx, dy, dz);
    }

    @ModifyExpressionValue(method = "tick", at = @At(value = "INVOKE", target =
        "Lrbasamoyai/createbigcannons/CBCClientCommon;getParticleStatus()Lnet/minecraft/client/ParticleStatus;"), require = 2, remap = false)
    private ParticleStatus arcon$distantQuality(ParticleStatus base) {
        // The client config can turn this off, and unowned clouds always keep CBC's own particle
        // status.
        if (!arcon$owned) return base;
        ArconClientConfig.PerformanceCategory config = ArconConfigs.client().performance;
        if (!config.cbcCloudDistanceLod.get()) return base;
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Distance from the camera to the cloud centre is reduced by twice the power, with
        // negative power counting as zero, so bigger clouds keep detail longer. For example, a
        // cloud 100 blocks away with power 10 is treated as 80 away.
        double distance = Math.sqrt(camera.distanceToSqr(x, y, z)) - Math.max(0.0f, power) * 2.0f;
        // Quality is computed on ParticleStatus ordinals and the result indexes values(), so it
        // must stay within that range. The base instance is returned when the level is unchanged.
        int limited = CookoffCBCCloudLod.quality(base.ordinal(), distance, config.cbcCloudFullDetailDistance.get());
        return limited == base.ordinal() ? base : ParticleStatus.values()[limited];
    }
}
