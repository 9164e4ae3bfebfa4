/*
 * Keeps the client's live cook-off state and turns it into particles each client tick. Network
 * handlers feed `accept` and `acceptInterior`, which store effects keyed by (id, outlet) and
 * interior fire fields keyed by id. `tick` expires stale entries and then hands them to
 * `CookoffFlameEmitter.LIVE` under a shared per-tick particle budget. Every entry point first
 * compares the current level with `lastLevel` and, if it changed, wipes this class and the other
 * cook-off caches, so nothing from a previous world survives. `PonderContext` runs the same
 * emitter logic with private maps for one Ponder scene.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.lordavan.create_armored_constructs.network.CookoffEffectPayload;
import com.lordavan.create_armored_constructs.network.CookoffInteriorPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.UUID;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class CookoffClientManager {
    /**
     * One entry per outlet of an effect; outlet 0 is treated specially by `accept`.
     */
    private record Key(UUID id, int outlet) {}

    /**
     * Mutable per-outlet state that is updated in place by later payloads, so the random stream
     * and the jet caches survive updates.
     */
    static final class Effect {
        CookoffEffectPayload data; Vec3 previous; long received;
        final SplittableRandom random;
        long transformTick = Long.MIN_VALUE; Object cachedSubLevel;
        double flameCredit; double clearLength; long jetChecked = Long.MIN_VALUE, lastJetDebug = Long.MIN_VALUE;
        /**
         * XOR-ing the seed with the outlet gives each outlet of the same payload its own random
         * sequence.
         */
        Effect(CookoffEffectPayload p, long t) { data = p; previous = p.origin(); received = t; random = new SplittableRandom(p.seed() ^ p.outlet()); }
        /**
         * Slides from `previous` to the payload origin over 10 ticks; for example, received at
         * tick 100 and queried at tick 105 gives the midpoint, and from tick 110 on it gives the
         * target.
         */
        Vec3 origin(long time) { return previous.lerp(data.origin(), Math.clamp((time - received) / 10.0, 0, 1)); }
        /**
         * Looks the sub-level up at most once per game tick and caches null when it is missing or
         * not live; `accept` resets `transformTick` so a new payload forces a fresh lookup.
         */
        Object subLevel(ClientLevel level) { if (transformTick != level.getGameTime()) { cachedSubLevel = SableBridge.findSubLevel(level, data.subLevel()); if (!SableDebrisCompat.live(cachedSubLevel)) cachedSubLevel = null; transformTick = level.getGameTime(); } return cachedSubLevel; }
        Vec3 renderOrigin(ClientLevel level, float partial) { Object sub = subLevel(level); return sub == null ? origin(level.getGameTime()) : SableBridge.localToWorldRender(sub, data.localOrigin(), partial); }
        /**
         * Transforms two local points (origin and origin plus direction) and normalizes their
         * difference, so the direction follows the sub-level's rotation; without a sub-level it
         * uses the payload's world direction.
         */
        Vec3 renderDirection(ClientLevel level, float partial) { Object sub = subLevel(level); if (sub == null) return data.direction(); Vec3 start = SableBridge.localToWorldRender(sub, data.localOrigin(), partial); return SableBridge.localToWorldRender(sub, data.localOrigin().add(data.localDirection()), partial).subtract(start).normalize(); }
        Vec3 velocity(ClientLevel level) { Object sub = subLevel(level); return sub == null ? data.parentVelocity().scale(0.05) : SableDebrisCompat.velocityAt(level, sub, data.localOrigin()).scale(0.05); }
    }

    /**
     * Insertion-ordered so iteration order and the rotating start index stay stable between ticks.
     */
    private static final Map<Key, Effect> effects = new LinkedHashMap<>();
    private static final Map<UUID, InteriorFireField> interiors = new LinkedHashMap<>();
    private static final List<Effect> effectBuffer = new ArrayList<>();
    private static final List<InteriorFireField> interiorBuffer = new ArrayList<>();
    /**
     * `lastLevel` detects world changes; `rotation` is the rotating start offset used by `tick`.
     */
    private static ClientLevel lastLevel; private static int rotation;
    private CookoffClientManager() {}

    public static void accept(CookoffEffectPayload p) {
        ClientLevel level = Minecraft.getInstance().level; if (level == null) return;
        if (lastLevel != level) { effects.clear(); interiors.clear(); effectBuffer.clear(); interiorBuffer.clear(); CookoffFlameEmitter.LIVE.clear(); CookoffDebrisTrails.clear(); CookoffLoopSound.clear(); CookoffCBCBlastEffects.levelChanged(level); CookoffJetRenderer.clear(); lastLevel = level; }
        // A stop message removes every outlet of that id, not just the one named.
        if (p.stopped()) { effects.keySet().removeIf(k -> k.id.equals(p.id())); return; }
        // An outlet-0 payload discards the other outlets of the same id, leaving only the base
        // outlet plus whatever later payloads re-add.
        if (p.outlet() == 0) effects.keySet().removeIf(k -> k.id.equals(p.id()) && k.outlet > 0);
        // Caps the map at 128 entries: new keys are dropped when full, but existing keys still
        // update.
        if (effects.size() >= 128 && !effects.containsKey(new Key(p.id(), p.outlet()))) return;
        Key key = new Key(p.id(), p.outlet()); Effect old = effects.get(key); long time = level.getGameTime();
        if (old == null) effects.put(key, new Effect(p, time));
        else {
            // A move or turn larger than 0.1 blocks (squared 0.01) invalidates the cached jet
            // clearance and snaps `previous` to the new origin; smaller changes start the next
            // interpolation from the current blended position, so motion stays continuous.
            if (old.data.localOrigin().distanceToSqr(p.localOrigin()) > 1.0E-2 || old.data.localDirection().distanceToSqr(p.localDirection()) > 1.0E-2) { old.clearLength = 0; old.jetChecked = Long.MIN_VALUE; } old.previous = old.data.localOrigin().distanceToSqr(p.localOrigin()) > 1.0E-2 ? p.origin() : old.origin(time); old.data = p; old.received = time; old.transformTick = Long.MIN_VALUE;
        }
    }
    public static void acceptInterior(CookoffInteriorPayload p) {
        ClientLevel level = Minecraft.getInstance().level; if (level == null) return;
        if (lastLevel != level) { effects.clear(); interiors.clear(); effectBuffer.clear(); interiorBuffer.clear(); CookoffFlameEmitter.LIVE.clear(); CookoffDebrisTrails.clear(); CookoffLoopSound.clear(); CookoffCBCBlastEffects.levelChanged(level); CookoffJetRenderer.clear(); lastLevel = level; }
        // An empty anchor list is handled like a stop.
        if (p.stopped() || p.anchors().isEmpty()) { interiors.remove(p.id()); return; }
        // Interior fields are capped at 32, with the same rule as effects: only new ids are
        // refused.
        if (interiors.size() >= 32 && !interiors.containsKey(p.id())) return;
        InteriorFireField old = interiors.get(p.id()); if (old == null) interiors.put(p.id(), new InteriorFireField(p, level.getGameTime())); else { old.data = p; old.received = level.getGameTime(); old.transformTick = Long.MIN_VALUE; }
    }
    /**
     * Returns the live map views, not copies, so callers see later changes.
     */
    static Collection<Effect> visibleEffects() { return effects.values(); }
    static Collection<InteriorFireField> visibleInteriors() { return interiors.values(); }

    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        // Audio ticks before the null, paused and no-player check, so it keeps running in those
        // states.
        Minecraft minecraft = Minecraft.getInstance(); ClientLevel level = minecraft.level; if (level != lastLevel) { effects.clear(); interiors.clear(); effectBuffer.clear(); interiorBuffer.clear(); CookoffFlameEmitter.LIVE.clear(); CookoffDebrisTrails.clear(); CookoffLoopSound.clear(); CookoffCBCBlastEffects.levelChanged(level); CookoffJetRenderer.clear(); lastLevel = level; } VehicleExplosionAudio.tick(); if (level == null || minecraft.player == null || minecraft.isPaused()) return;
        // Entries that got no payload for over 200 ticks are dropped; this is the only expiry, so
        // the server must keep resending active effects.
        long time = level.getGameTime(); CookoffCBCBlastEffects.tick(); CookoffFlameEmitter.LIVE.tick(level); effects.values().removeIf(e -> time - e.received > 200L); interiors.values().removeIf(f -> time - f.received > 200L); CookoffLoopSound.update(effects.values());
        // The budget starts from the configured maximum minus the trail spawns the emitter already
        // counted this tick, and never goes below zero; the buffers are reused lists so entries
        // can be picked by index.
        var c = ArconConfigs.client().ammoCookoff; int budget = Math.max(0, c.maximumParticlesPerTick.get() - CookoffFlameEmitter.LIVE.trailSpawns); effectBuffer.clear(); effectBuffer.addAll(effects.values()); interiorBuffer.clear(); interiorBuffer.addAll(interiors.values()); List<Effect> list = effectBuffer; int size = Math.max(list.size(), interiorBuffer.size()); if (size == 0) return;
        // Rotate the starting index so every effect gets a turn when the particle budget runs out
        rotation = (rotation + 1) % size;
        // At most 24 jets are updated per tick, starting at the rotated index, so with more
        // effects each gets its turn over several ticks.
        if (c.flameParticles.get()) for (int n = 0; n < Math.min(list.size(), 24); n++) CookoffFlameEmitter.LIVE.updateJet(level, list.get((rotation + n) % list.size()));
        // Interleaves one interior field and one effect per step until the budget runs out; `size`
        // is the larger of the two lists, and each list wraps by its own length.
        for (int n = 0; n < size && budget > 0; n++) {
            // Each interior field may use at most 6 particles per step.
            if (n < interiorBuffer.size()) budget -= CookoffFlameEmitter.LIVE.emitInterior(level, interiorBuffer.get((rotation + n) % interiorBuffer.size()), Math.min(budget, 6));
            if (n >= list.size() || budget <= 0) continue; Effect e = list.get((rotation + n) % list.size()); var p = e.data; Vec3 origin = e.renderOrigin(level, 1); Vec3 direction = e.renderDirection(level, 1);
            // Compares squared distances to avoid a square root; with a visual distance of 64 the
            // limit is 4096.
            if (origin.distanceToSqr(minecraft.player.position()) > c.cookoffVisualDistance.get() * c.cookoffVisualDistance.get()) continue;
            // `emit` returns how many particles it spawned, which is subtracted from the shared
            // budget.
            budget -= CookoffFlameEmitter.LIVE.emit(level, e, budget, Math.sqrt(origin.distanceToSqr(minecraft.player.position())));
            // About 4% of jet effects per tick also throw a firework spark along the jet direction
            // with a slight upward lift, using one extra budget slot.
            RandomSource random = level.random; boolean jet = p.length() > 0; if (jet && budget > 0 && c.flameParticles.get() && random.nextFloat() < 0.04) { Vec3 velocity = direction.scale(0.28).add(0, 0.035, 0); level.addParticle(ParticleTypes.FIREWORK, origin.x, origin.y, origin.z, velocity.x, velocity.y, velocity.z); budget--; }
        }
    }

    /**
     * A self-contained copy of the manager for one Ponder scene, with its own emitter and maps, no
     * size caps and no 200-tick expiry; close it when the scene ends.
     */
    public static final class PonderContext implements AutoCloseable {
        private final PonderLevel world; private final CookoffFlameEmitter emitter; private final Map<Key, Effect> effects = new LinkedHashMap<>(); private final Map<UUID, InteriorFireField> interiors = new LinkedHashMap<>();
        public PonderContext(PonderLevel world) { this.world = world; emitter = new CookoffFlameEmitter(world); }
        /**
         * Sets `previous` to the new origin on every update, so Ponder effects jump with no
         * interpolation.
         */
        public void accept(CookoffEffectPayload data) { Key key = new Key(data.id(), data.outlet()); if (data.stopped()) { effects.remove(key); return; } ClientLevel client = Minecraft.getInstance().level; if (client == null) return; Effect effect = effects.computeIfAbsent(key, ignored -> new Effect(data, client.getGameTime())); effect.previous = data.origin(); effect.data = data; }
        /**
         * Interior fields take their start time from the scene clock, not the client level's game
         * time.
         */
        public void accept(CookoffInteriorPayload data) { if (data.stopped() || data.anchors().isEmpty()) interiors.remove(data.id()); else interiors.computeIfAbsent(data.id(), ignored -> new InteriorFireField(data, world.scene.getCurrentTime())).data = data; }
        public void blast(UUID id, Vec3 origin, float scale) { emitter.queueBlast(id, origin, scale); CookoffCBCBlastEffects.ponderCloud(world, origin, scale); }
        /**
         * Feeds the scene's effects to the emitter before ticking it, updates every jet without a
         * limit, and gives interiors the budget before effects; a distance of 0 is passed because
         * the scene has no player distance check.
         */
        public void tick() { ClientLevel client = Minecraft.getInstance().level; if (client == null) return; emitter.ponderEffects = effects.values(); emitter.tick(client); int budget = Math.max(0, ArconConfigs.client().ammoCookoff.maximumParticlesPerTick.get() - emitter.trailSpawns); for (Effect effect : effects.values()) emitter.updateJet(client, effect); for (InteriorFireField field : interiors.values()) { if (budget <= 0) break; budget -= emitter.emitInterior(client, field, Math.min(budget, 6)); } for (Effect effect : effects.values()) if (budget > 0) budget -= emitter.emit(client, effect, budget, 0.0); }
        @Override public void close() { emitter.clear(); effects.clear(); interiors.clear(); }
    }
}
