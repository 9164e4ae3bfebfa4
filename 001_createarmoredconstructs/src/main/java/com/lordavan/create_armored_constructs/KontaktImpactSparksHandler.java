package com.lordavan.create_armored_constructs;

import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import rbasamoyai.createbigcannons.effects.particles.impacts.SparkBurstParticleData;

/**
 * Adds a spark burst at the exact projectile-hit position on a {@link Kontakt1PlatformBlock}
 * when a projectile lands, via {@link ProjectileImpactEvent}.
 */
@EventBusSubscriber(modid = "arcon")
public class KontaktImpactSparksHandler {

    /** Spark count passed to the burst particle. */
    private static final int EXTRA_SPARK_COUNT = 14;

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        HitResult hit = event.getRayTraceResult();
        if (!(hit instanceof BlockHitResult bhr)) return;
        if (bhr.getType() == HitResult.Type.MISS) return;

        // Spawn the spark particle from the server.
        Level level = event.getProjectile().level();
        if (!(level instanceof ServerLevel serverLevel)) return;

        BlockPos pos = bhr.getBlockPos();
        BlockState state = serverLevel.getBlockState(pos);
        // Only Kontakt 1 platforms (and subclasses) produce the effect.
        if (!(state.getBlock() instanceof Kontakt1PlatformBlock)) return;

        Vec3 p = bhr.getLocation();
        serverLevel.sendParticles(
                new SparkBurstParticleData(1.0f, 0.95f, 0.55f, true, EXTRA_SPARK_COUNT),
                p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
    }
}
