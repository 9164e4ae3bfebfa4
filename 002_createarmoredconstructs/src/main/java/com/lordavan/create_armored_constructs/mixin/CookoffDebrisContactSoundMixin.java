/*
 * Reads Sable's Rapier collision results on the server and emits vehicle debris impact sounds from
 * them. After clearCollisions returns its flat array, the code reads records of 15 values each. A
 * record holds two body ids, a magnitude at offset 2, and local contact points at offsets 9 and
 * 12. Contacts whose magnitude is above the threshold are turned into world positions and passed
 * to VehicleExplosionAudioEvents.collision. The array is returned unchanged to the physics
 * pipeline.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.VehicleExplosionAudioEvents;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline", remap = false)
public abstract class CookoffDebrisContactSoundMixin {
    @Shadow @Final private ServerLevel level;
    @Shadow @Final private Int2ObjectMap<ServerSubLevel> activeSubLevels;

    @ModifyExpressionValue(method = "processCollisionEffects", at = @At(value = "INVOKE", target =
        "Ldev/ryanhcode/sable/physics/impl/rapier/Rapier3D;clearCollisions(J)[D"), remap = false)
    private double[] arcon$contactSounds(double[] values) {
        if (!ArconConfigs.server().ammoCookoff.enableVehicleDebrisSounds.get()) return values;
        // The check n + 14 < length ensures a full record is present, and n < 960 caps the scan at
        // 64 records per call (960 / 15).
        for (int n = 0; n + 14 < values.length && n < 960; n += 15) {
            ServerSubLevel first = activeSubLevels.get((int) values[n]);
            ServerSubLevel second = activeSubLevels.get((int) values[n + 1]);
            // A missing body counts as infinitely heavy, so the threshold uses the lighter known
            // body. If both bodies are missing, mass stays at MAX_VALUE and no sound can play.
            double mass = Math.min(first == null ? Double.MAX_VALUE : first.getMassTracker().getMass(),
                second == null ? Double.MAX_VALUE : second.getMassTracker().getMass());
            // Example: a lighter mass of 40 gives a threshold of 1000, so a magnitude of 1000 or
            // less is skipped, as is NaN or an infinite value.
            if (!Double.isFinite(values[n + 2]) || values[n + 2] <= mass * 25.0) continue;
            arcon$contact(first, values, n + 9);
            arcon$contact(second, values, n + 12);
        }
        return values;
    }

    @Unique private void arcon$contact(ServerSubLevel body, double[] values, int n) {
        if (body == null) return;
        Pose3d pose = body.logicalPose();
        Vector3d point = new Vector3d(values[n], values[n + 1], values[n + 2]);
        // The local point is rotated by the body's orientation and then offset by its position to
        // get world coordinates; the vector is changed in place.
        pose.orientation().transform(point).add(pose.position());
        VehicleExplosionAudioEvents.collision(level, body.getUniqueId(), new Vec3(point.x, point.y, point.z));
    }
}
