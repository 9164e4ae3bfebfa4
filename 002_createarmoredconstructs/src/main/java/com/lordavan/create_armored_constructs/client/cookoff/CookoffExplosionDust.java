/*
 * Adds dust particles for one explosion incident on each call to emit, keyed by the incident's
 * UUID and its age in ticks. The first call for an incident finds the terrain below the blast and
 * caches that point and its tint in a map that holds at most 8 incidents. Each call then adds an
 * expanding ring of ground puffs and a cloud of base, rising and outer puffs to the output list. A
 * budget and the count of live dust limit the number of puffs, and emit returns how many it added.
 * Callers can drop cache entries with release or clear, and emit drops its own entry once the age
 * reaches 33.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconClientConfig;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.VehicleExplosionAcoustics;

import dev.ryanhcode.sable.mixinterface.clip_overwrite.ClipContextExtension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Emits ground and cloud dust for explosions, tinted by the surface below. */
final class CookoffExplosionDust {
    // Base, rising and outer regions shape the cloud; ground puffs form the low ring.
    enum Region {
        BASE,
        RISING,
        OUTER,
        GROUND
    }

    /**
     * Ground point and dust colour for one incident, cached so the downward clip and the colour
     * lookup run once per incident, not once per tick.
     */
    private record Surface(Vec3 point, Vec3 tint) {
    }

    /**
     * Insertion order makes the first key the oldest incident, which is the one evicted when a
     * ninth incident arrives.
     */
    private final Map<UUID, Surface> surfaces = new LinkedHashMap<>();

    void clear() {
        surfaces.clear();
    }

    void release(UUID id) {
        surfaces.remove(id);
    }

    /** Clips only fixed physics; vehicle-mounted sub-levels are not "the ground". */
    private static BlockHitResult ground(Level level, Vec3 top) {
        // Casts straight down 24 blocks from top against collision shapes, ignoring fluids and
        // with no entity for context.
        ClipContext context = new ClipContext(
            top, top.add(0, -24, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, (Entity)null);
        if (SableBridge.LOADED)
            NativeTerrain.ignoreBodies(context);
        return level.clip(context);
    }

    /** Keeps Sable's Mixin interface out of the class-load path when Sable is absent. */
    private static final class NativeTerrain {
        static void ignoreBodies(ClipContext context) {
            ((ClipContextExtension)context).sable$setSubLevelIgnoring(body -> true);
        }
    }

    // Dust emission is bounded by the budget and by the live dust across all incidents.
    int emit(Level level, UUID id, Vec3 origin, float scale, int age,
             List<CookoffFlameParticle> output, List<CookoffFlameParticle> live, int budget) {
        ArconClientConfig.AmmoCookoffCategory c = ArconConfigs.client().ammoCookoff;
        if (!c.smokeParticles.get() || budget <= 0
                || Minecraft.getInstance().player == null)
            return 0;
        // Ponder scenes count as distance 0, so they always get full density.
        double distance = level instanceof PonderLevel ? 0.0
            : origin.distanceTo(Minecraft.getInstance().player.position());
        if (distance > c.cookoffVisualDistance.get())
            return 0;
        double lod = VehicleExplosionAcoustics.visualDensity(
            distance, c.cookoffVisualDistance.get(), c.particleLOD.get());
        Surface surface = surfaces.get(id);
        if (surface == null) {
            // Starts 3 blocks above the origin so a blast at or just under the surface still hits
            // the block it sits on; with no hit within the ray, the point falls back to the
            // origin.
            BlockHitResult hit = ground(level, origin.add(0, 3, 0));
            Vec3 point = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : origin;
            BlockState state = level.getBlockState(hit.getBlockPos());
            surface = new Surface(point, DustSurfaceColorResolver.color(
                state, c.enableSandDustTint.get()));
            // Evicts the oldest cached incident so the map never holds more than 8 entries.
            if (surfaces.size() >= 8)
                surfaces.remove(surfaces.keySet().iterator().next());
            surfaces.put(id, surface);
        }
        // Dust may use at most half the smoke particle cap, minus the dust already alive.
        int available = Math.max(0, Math.min(
            budget,
            Math.min(96, c.maximumSmokeParticles.get() / 2) - (int)live.stream()
                .filter(p -> p.dust && !p.dead).count()
        ));
        // Puffs wanted this tick, rounded up and capped at 6: density 1.0 with lod 0.4 gives
        // ceil(1.6) = 2.
        int requested = Math.min(6, (int)Math.ceil(4.0 * c.cookoffDustDensity.get() * lod));
        int used = 0;
        RandomSource r = level.random;
        // Cloud radius scales with the explosion, clamped to 3-14 blocks.
        double extent = Math.clamp(scale * 0.22, 3.0, 14.0);
        // An expanding ground ring, emitted every other tick and placed on fixed terrain.
        if (c.enableCookoffGroundDust.get() && age < 26 && age % 2 == 0)
            for (int n = 0; n < 3 && used < available; n++) {
                // Each tick turns the ring by 0.618 of a turn, spaces its three puffs a third of a
                // turn apart, and adds up to 0.3 rad of jitter.
                double angle = (age * 0.618 + n / 3.0) * Math.PI * 2.0
                    + r.nextDouble() * 0.3;
                // The ring grows from 15% of extent at age 0 toward the full extent by age 26:
                // with extent 10 and age 12, the radius is 10 × (0.15 + 0.85 × 12/26) ≈ 5.4.
                double radius = extent * (0.15 + 0.85 * age / 26.0);
                // The probe starts 5 blocks above the cached ground height so it still lands on
                // slopes or steps that are higher than the blast point.
                Vec3 top = new Vec3(origin.x + Math.cos(angle) * radius,
                    surface.point.y + 5.0, origin.z + Math.sin(angle) * radius);
                BlockHitResult hit = ground(level, top);
                if (hit.getType() == HitResult.Type.BLOCK) {
                    Vec3 pos = hit.getLocation().add(0, .3, 0);
                    Vec3 v = new Vec3(Math.cos(angle) * .24, .045, Math.sin(angle) * .24);
                    // Checks four ticks of outward travel; if that path is blocked, the velocity
                    // turns 90° into a slower sideways drift with more lift, so the puff slides
                    // along the wall instead of into it.
                    BlockHitResult obstruction = level.clip(new ClipContext(pos,
                        pos.add(v.scale(4.0)), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, Minecraft.getInstance().player));
                    if (obstruction.getType() != HitResult.Type.MISS) {
                        v = new Vec3(-v.z * .3, .1, v.x * .3);
                    }
                    // Each ground puff takes the colour of the block it landed on, while cloud
                    // puffs share the cached tint.
                    Vec3 tint = DustSurfaceColorResolver.color(level.getBlockState(
                        hit.getBlockPos()), c.enableSandDustTint.get());
                    output.add(puff(id, pos, v, Region.GROUND, tint, r.nextLong(),
                        2 + r.nextFloat() * 2, c.cookoffDustScaleMultiplier.get(),
                        c.cookoffDustLifetimeMultiplier.get()));
                    used++;
                }
            }
        // Cloud puffs cycle through the base, rising and outer regions.
        if (c.enableCookoffDustCloud.get() && age < 30)
            for (int n = 0; n < requested && used < available; n++, used++) {
                // Cycles through only the first three regions, so GROUND is never chosen here;
                // successive puffs and ticks rotate BASE, RISING, OUTER.
                Region region = Region.values()[Math.floorMod(age + n, 3)];
                double angle = r.nextDouble() * Math.PI * 2.0;
                // Only the bounded annulus can create a hollow dust cloud.
                double radius = region == Region.OUTER
                    ? extent * (0.65 + r.nextDouble() * 0.35)
                    : extent * r.nextDouble() * 0.5;
                // Base puffs stay 0.3 to 1.7 blocks up; rising puffs climb 0.22 per tick of age
                // and outer puffs 0.15.
                double y = region == Region.BASE ? 0.3 + r.nextDouble() * 1.4
                    : region == Region.RISING ? 1.5 + age * 0.22 + r.nextDouble() * 2.0
                    : 2.0 + age * 0.15 + r.nextDouble() * 2.0;
                Vec3 pos = origin.add(Math.cos(angle) * radius, y,
                    Math.sin(angle) * radius);
                Vec3 v = new Vec3(Math.cos(angle) * .06,
                    .1 + (region == Region.RISING ? .14 : .03),
                    Math.sin(angle) * .06);
                output.add(puff(id, pos, v, region, surface.tint, r.nextLong(),
                    (float)(2.5 + r.nextDouble() * 2.5),
                    c.cookoffDustScaleMultiplier.get(),
                    c.cookoffDustLifetimeMultiplier.get()));
            }
        // Both emission phases have ended by now (ground before age 26, cloud before 30), so the
        // cached surface is no longer needed.
        if (age >= 33)
            surfaces.remove(id);
        return used;
    }

    private static CookoffFlameParticle puff(UUID id, Vec3 pos, Vec3 velocity,
                                             Region region, Vec3 tint, long seed,
                                             float size, double scale,
                                             double duration) {
        String name = region == Region.GROUND ? "ground_dust" : "dust_smoke";
        // Ground puffs live 70 ticks and cloud puffs 110 plus 0 to 31 from the seed, times the
        // multiplier, kept within 10 to 240: seed bits 20 with multiplier 1.5 gives 130 × 1.5 =
        // 195.
        int lifetime = (int)Math.clamp(
            (region == Region.GROUND ? 70L : 110L + (seed & 31L)) * duration,
            10.0, 240.0);
        CookoffSmokeParticle particle = new CookoffSmokeParticle(pos, velocity,
            Vec3.ZERO, null, seed, lifetime, 0, (float)(size * scale),
            ((seed & 255L) / 255f) * 6.28f);
        // Replaces the default profile chosen in the base constructor with the dust profile for
        // this region.
        particle.profile = CookoffParticleProfiles.get(name);
        particle.dust = true;
        particle.dustTint = tint;
        particle.incident = id;
        return particle;
    }
}
