/*
 * Turns server cook-off blast payloads into client visuals built from Create Big Cannons
 * particles. accept skips incidents it has already seen, scales the blast, queues flames with
 * CookoffFlameEmitter and spawns the shockwave right away. The heavier cloud particle is spawned
 * at once or queued. tick runs once per client tick and drains that queue within a per-tick
 * budget. All static state is reset whenever the client level differs from the last one seen.
 * ponderCloud is a separate path that ticks a cloud inside a ponder scene and exposes the scene's
 * level through a ThreadLocal while it runs.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.config.ArconClientConfig;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;
import com.lordavan.create_armored_constructs.network.CookoffBlastPayload;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.effects.particles.explosions.ShellBlastWaveEffectParticleData;
import rbasamoyai.createbigcannons.effects.particles.explosions.ShellExplosionCloudParticle;
import rbasamoyai.createbigcannons.effects.particles.explosions.ShellExplosionCloudParticleData;
import rbasamoyai.createbigcannons.utils.CBCRegistryUtils;

/**
 * Client half of cook-off blast visuals: CBC's shockwave and cloud particles, with cloud spawns
 * limited per tick by the client config, plus the cloud used for ponder scenes.
 */
public final class CookoffCBCBlastEffects {
    private CookoffCBCBlastEffects() {}

    /** Ponder level of the ponder cloud currently being ticked, if any. */
    private static final ThreadLocal<PonderLevel> ponderTarget = new ThreadLocal<>();

    /**
     * Returns the ponder level while a ponder cloud is ticking on this thread, or null otherwise.
     */
    public static PonderLevel ponderTarget() {
        return ponderTarget.get();
    }

    /** Creates a CBC cloud particle and ticks it from an invisible particle in the ponder level,
     * exposing that level through {@link #ponderTarget()} while it ticks. */
    public static void ponderCloud(PonderLevel world, Vec3 origin, float scale) {
        // The cloud is created against the real client level, not the ponder level, so nothing
        // happens without one.
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null) return;
        Particle nativeCloud = new ShellExplosionCloudParticle.Provider().createParticle(
                new ShellExplosionCloudParticleData(scale, true), client,
                origin.x, origin.y, origin.z, 0.0D, 0.0D, 0.0D);
        if (nativeCloud == null) return;
        // The invisible wrapper lives in the ponder level, drives the cloud's tick and removes
        // itself once the cloud is dead.
        world.addParticle(new NoRenderParticle(client, origin.x, origin.y, origin.z) {
            @Override
            public void tick() {
                // Saving and restoring the previous value keeps nested ticks correct, and it
                // leaves no stale level on the thread if the cloud's tick throws.
                PonderLevel previous = ponderTarget.get();
                ponderTarget.set(world);
                try {
                    nativeCloud.tick();
                } finally {
                    if (previous == null) ponderTarget.remove();
                    else ponderTarget.set(previous);
                }
                if (!nativeCloud.isAlive()) remove();
            }
        });
    }

    /**
     * Maps each incident UUID to the game time it was first seen; insertion order makes the first
     * key the oldest.
     */
    private static final Map<UUID, Long> seen = new LinkedHashMap<>();
    /**
     * Compared by reference to detect a level change.
     */
    private static Object lastLevel;

    /** A cloud waiting to be spawned. */
    private record Cloud(Vec3 origin, float scale, boolean plume) {}

    /**
     * Clouds waiting for budget, oldest first, capped at 256 by accept.
     */
    private static final ArrayDeque<Cloud> clouds = new ArrayDeque<>();
    /**
     * Game time that admissions counts for; MIN_VALUE forces a reset on first use.
     */
    private static long admissionTick = Long.MIN_VALUE;
    private static int admissions;

    static void clear() {
        seen.clear();
        clouds.clear();
        lastLevel = null;
        admissionTick = Long.MIN_VALUE;
        admissions = 0;
    }

    /**
     * Clears all state when the client level changes.
     */
    static void levelChanged(ClientLevel level) {
        if (lastLevel != level) {
            clear();
            lastLevel = level;
        }
    }

    /**
     * Both tick and accept call this, so the spawn budget is shared by both paths within one game
     * tick.
     */
    private static void frame(long tick) {
        if (admissionTick != tick) {
            admissionTick = tick;
            admissions = 0;
        }
    }

    /**
     * Every spawn uses up budget, including the forced spawn from a full queue, so admissions can
     * exceed the configured limit.
     */
    private static void spawn(ClientLevel level, Cloud cloud) {
        ShellExplosionCloudParticleData data =
                new ShellExplosionCloudParticleData(cloud.scale, cloud.plume);
        Vec3 o = cloud.origin;
        // Mark this spawn as owned so CookoffCBCCloudLod applies to it.
        CookoffCBCCloudLod.begin();
        try {
            level.addParticle(data, true, o.x, o.y, o.z, 0.0D, 0.0D, 0.0D);
        } finally {
            CookoffCBCCloudLod.end();
        }
        admissions++;
    }

    /**
     * Spawns queued clouds once per client tick, up to the configured number per tick.
     */
    static void tick() {
        ClientLevel level = Minecraft.getInstance().level;
        // Reset state when the level changed since the last call.
        if (lastLevel != level) {
            clear();
            lastLevel = level;
        }
        if (level == null) {
            return;
        }
        frame(level.getGameTime());
        ArconClientConfig.AmmoCookoffCategory config = ArconConfigs.client().ammoCookoff;
        if (!config.largeCBCExplosionVisuals.get()) {
            // Clear rather than pause, so no backlog spills out once the option is enabled again.
            clouds.clear();
            return;
        }
        // Example: with a budget of 2, five queued clouds and one cloud already spawned by accept
        // this tick, only one cloud leaves the queue now.
        while (!clouds.isEmpty() && admissions < config.cbcCloudControllersPerTick.get()) {
            spawn(level, clouds.removeFirst());
        }
    }

    public static void accept(CookoffBlastPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        if (lastLevel != level) {
            clear();
            lastLevel = level;
        }
        // Skip incidents that were already handled; entries expire after 200 ticks.
        long now = level.getGameTime();
        seen.values().removeIf(t -> now - t > 200L);
        if (seen.containsKey(payload.incident())) {
            return;
        }
        if (seen.size() >= 64) {
            seen.remove(seen.keySet().iterator().next()); // evict the oldest entry to bound the size
        }
        seen.put(payload.incident(), now);
        ArconClientConfig.AmmoCookoffCategory c = ArconConfigs.client().ammoCookoff;
        // Cloud scale is the payload value times both visual multipliers, capped at 48; for
        // example 10 × 2 × 3 = 60 becomes 48.
        float cloud = (float) Math.min(48.0, payload.cloud()
                * c.explosionVisualMultiplier.get() * c.cookoffExplosionVisualScale.get());
        // Flames are queued even when large visuals are off or the payload has no wave.
        CookoffFlameEmitter.LIVE.queueBlast(payload.incident(), payload.origin(), cloud);
        if (!c.largeCBCExplosionVisuals.get() || payload.wave() <= 0.0F) {
            return;
        }
        // Same scaling with a cap of 96; the particle's first argument is 12 times this value.
        float wave = (float) Math.min(96.0, payload.wave()
                * c.explosionVisualMultiplier.get() * c.cookoffExplosionVisualScale.get());
        SoundEvent event = CookoffRegistries.DETONATION.get();
        Holder<SoundEvent> sound = CBCRegistryUtils.getSoundEventRegistry().wrapAsHolder(event);
        // The shockwave's sound is muted when the server enables vehicle explosion sounds.
        ShellBlastWaveEffectParticleData blast = new ShellBlastWaveEffectParticleData(wave * 12.0F,
                sound, SoundSource.BLOCKS,
                ArconConfigs.server().ammoCookoff.enableVehicleExplosionSounds.get()
                        ? 0.0F : payload.sound(),
                0.8F + level.random.nextFloat() * 0.4F, 2.0F, wave);
        Vec3 origin = payload.origin();
        level.addParticle(blast, true, origin.x, origin.y, origin.z, 0.0D, 0.0D, 0.0D);
        // Refreshed here as well, because accept can run in a new game tick before tick has reset
        // the count.
        frame(now);
        Cloud pending = new Cloud(origin, cloud, payload.plume());
        // Spawn right away when nothing is queued and this tick's budget allows, else keep FIFO order.
        if (clouds.isEmpty() && admissions < c.cbcCloudControllersPerTick.get()) {
            spawn(level, pending);
            return;
        }
        // Bound the queue: a full queue spawns its oldest cloud immediately.
        if (clouds.size() >= 256) {
            spawn(level, clouds.removeFirst());
        }
        clouds.addLast(pending);
    }
}
