/*
 * Receives explosion sound payloads, delays each by its acoustic travel time, and plays blast,
 * debris and distant layers as tickable sounds. accept de-duplicates by incident and schedules a
 * due tick. tick releases due entries under a concurrency cap, play chooses the layers, and voice
 * registers each one. The pending, seen and playing collections are shared static state tied to
 * the ClientLevel held in owner, and a level change or the audio option turning off empties them
 * through clear.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;
import com.lordavan.create_armored_constructs.cookoff.VehicleExplosionAcoustics;
import com.lordavan.create_armored_constructs.network.VehicleExplosionAudioPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Receives blast payloads, applies client settings and owns delayed playback. */
public final class VehicleExplosionAudio {
    private VehicleExplosionAudio() {}

    private record Pending(VehicleExplosionAudioPayload data, long due) {}
    private static final List<Pending> pending = new ArrayList<>();
    /**
     * Insertion order makes the first key the oldest, which is the one evicted at the 512 cap.
     */
    private static final Map<UUID, Long> seen = new LinkedHashMap<>();
    private static final List<Voice> playing = new ArrayList<>();
    private static ClientLevel owner;

    public static void clear() {
        var sounds = Minecraft.getInstance().getSoundManager();
        playing.forEach(sounds::stop);
        pending.clear(); seen.clear(); playing.clear(); owner = null;
    }

    public static void accept(VehicleExplosionAudioPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (owner != mc.level) { clear(); owner = mc.level; }
        if (!owner.dimension().location().equals(p.dimension())) return;
        long now = owner.getGameTime();
        // Entries older than 1200 ticks are dropped before the duplicate check, so the same
        // incident id can play again after that.
        seen.values().removeIf(t -> now - t > 1200);
        if (seen.containsKey(p.incident())) return;
        if (seen.size() >= 512) seen.remove(seen.keySet().iterator().next());
        seen.put(p.incident(), now);
        // The incident is recorded as seen even while the audio option is off.
        if (!ArconConfigs.client().ammoCookoff.vehicleExplosionAudio.get()) return;
        double fallback = p.origin().distanceTo(mc.player.position());
        if (fallback > p.radius()) return;
        // A negative eventDistance means the player-to-origin distance is used instead.
        long audible = now + VehicleExplosionAcoustics.delay(p.eventDistance() >= 0 ? p.eventDistance() : fallback, p.delay(), p.speed());
        // Time already spent in transit is taken off the delay. For example, now=100, audible=130
        // and gameTime=90 give transit=10 and due=120. A gameTime ahead of now clamps transit to
        // 0. Payloads beyond 128 pending are dropped.
        long transit = Math.clamp(now - p.gameTime(), 0, audible - now);
        if (pending.size() < 128) pending.add(new Pending(p, now + audible - now - transit));
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (owner != mc.level) { clear(); owner = mc.level; }
        if (owner == null || mc.player == null || mc.isPaused()) return;
        var category = ArconConfigs.client().ammoCookoff;
        if (!category.vehicleExplosionAudio.get()) { clear(); return; }
        SoundManager sounds = mc.getSoundManager();
        // Finished sounds are pruned before the cap is applied, so they free their slots.
        playing.removeIf(s -> !sounds.isActive(s));
        long now = owner.getGameTime();
        int max = category.maxConcurrentVehicleExplosionSounds.get();
        while (playing.size() > max) sounds.stop(playing.removeFirst());
        var iterator = pending.iterator();
        while (iterator.hasNext()) {
            Pending p = iterator.next();
            if (now < p.due) continue;
            // Room for two layers is kept free. Stale events expire rather than
            // bursting once congestion clears.
            if (playing.size() + 2 > max) {
                if (now - p.due > 20) iterator.remove();
                continue;
            }
            iterator.remove();
            play(p.data);
        }
    }

    private static void play(VehicleExplosionAudioPayload p) {
        Minecraft mc = Minecraft.getInstance();
        var category = ArconConfigs.client().ammoCookoff;
        // Dimension and radius are checked again at play time, because the player may have moved
        // during the delay. A 0.01 tolerance is allowed on the radius.
        if (!mc.level.dimension().location().equals(p.dimension())) return;
        double d = mc.player.position().distanceTo(p.origin());
        if (d > p.radius() + 0.01) return;
        voice(CookoffRegistries.VEHICLE_BLAST.get(), p, false, 1f, p.seed());
        if (category.vehicleDebrisAudio.get())
            voice(CookoffRegistries.VEHICLE_DEBRIS.get(), p, false, 0.28f, p.seed() + 1);
        if (p.distant()) {
            // Values 0–3 pick the far explosion, 4–8 pick HE and 9 picks 30mm, a 40/50/10 split
            // that is fixed for a given seed.
            int v = new SplittableRandom(p.seed()).nextInt(10);
            var event = v < 4 ? CookoffRegistries.VEHICLE_FAR_EXPLOSION.get()
                : v < 9 ? CookoffRegistries.VEHICLE_FAR_HE.get() : CookoffRegistries.VEHICLE_FAR_30MM.get();
            voice(event, p, true, 1f, p.seed() + 2);
        }
    }

    private static void voice(SoundEvent event, VehicleExplosionAudioPayload p, boolean far, float layer, long seed) {
        // A layer is skipped silently at the cap, so one blast may sound only some of its layers.
        if (playing.size() >= ArconConfigs.client().ammoCookoff.maxConcurrentVehicleExplosionSounds.get()) return;
        Voice voice = new Voice(event, p, far, layer, seed);
        playing.add(voice);
        Minecraft.getInstance().getSoundManager().play(voice);
    }

    private static final class Voice extends AbstractTickableSoundInstance {
        private final ClientLevel level = Minecraft.getInstance().level;
        private final VehicleExplosionAudioPayload event;
        private final boolean far;
        private final float layer;
        Voice(SoundEvent sound, VehicleExplosionAudioPayload event, boolean far, float layer, long seed) {
            super(sound, SoundSource.BLOCKS, RandomSource.create(seed));
            this.event = event; this.far = far; this.layer = layer;
            // Built-in distance falloff is disabled. tick sets the volume from the player's
            // distance instead.
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.relative = false;
            // Pitch lies in [0.96, 1.04), drawn from the seeded random.
            this.pitch = 0.96f + random.nextFloat() * 0.08f;
            x = event.origin().x; y = event.origin().y; z = event.origin().z;
            // Calls tick once so the volume is set before the sound manager starts the sound.
            tick();
        }
        @Override public boolean canStartSilent() { return true; }
        @Override public void tick() {
            Minecraft mc = Minecraft.getInstance();
            var category = ArconConfigs.client().ammoCookoff;
            if (mc.level != level || mc.player == null || !category.vehicleExplosionAudio.get()) { stop(); return; }
            double d = mc.player.position().distanceTo(event.origin());
            // Size grows with the square root of scale. For example, scale 2 gives 0.5, scale 8
            // gives 1, and values above 12.5 stay at 1.25.
            double size = Math.clamp(Math.sqrt(Math.max(0, event.scale()) / 8.0), 0.0, 1.25);
            double near = VehicleExplosionAcoustics.nearWeight(d);
            // The far layer is weighted by 1 - near, so it fades as the near weight rises.
            double gain = far
                ? (1 - near) * VehicleExplosionAcoustics.farGain(d, event.radius())
                : VehicleExplosionAcoustics.nearGain(d);
            double nominal = far ? category.distantExplosionVolumeMultiplier.get() : category.nearExplosionVolume.get();
            double source = Math.clamp(size * layer * nominal, 0.0, 1.0);
            // Volume is forced to 0 at or beyond the radius.
            volume = (float) ((d >= event.radius() ? 0 : gain) * source);
        }
    }
}
