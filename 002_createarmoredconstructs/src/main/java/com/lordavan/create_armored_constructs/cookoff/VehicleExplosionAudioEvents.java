/*
 * Sends vehicle explosion audio to nearby players and plays debris clanks on the server. detonate
 * sends each player in range one payload per event UUID. detached records a wreck part and plays a
 * break sound; the next collision of that part plays one landing sound and forgets the part.
 * Per-level Budget state holds the de-duplication maps and the debris rate limit.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.network.VehicleExplosionAudioPayload;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class VehicleExplosionAudioEvents {
	private VehicleExplosionAudioEvents() {}
	/**
	 * tick and metal count debris sounds per bucket; seen and wrecks keep insertion order, so
	 * eviction removes the oldest entry first.
	 */
	private static final class Budget { long tick = Long.MIN_VALUE; int metal; final Map<UUID,Long> seen = new LinkedHashMap<>(); final Map<UUID,Long> wrecks = new LinkedHashMap<>(); }
	/**
	 * Weak keys let a level's budget be dropped once nothing else references that level.
	 */
	private static final Map<ServerLevel,Budget> budgets = new WeakHashMap<>();

	public static void detonate(ServerLevel level, UUID event, Vec3 point, float intensity) {
		ArconServerConfig.AmmoCookoffCategory cookoff = ArconConfigs.server().ammoCookoff;
		if (!cookoff.enableVehicleExplosionSounds.get()) return;
		Budget budget = budgets.computeIfAbsent(level, ignored -> new Budget());
		// Entries older than 1200 ticks, one minute, are purged, so an event id repeated after
		// that plays again.
		long time = level.getGameTime(); budget.seen.values().removeIf(seen -> time - seen > 1200);
		if (budget.seen.containsKey(event)) return;
		// Holds at most 512 entries by dropping the oldest-inserted one.
		if (budget.seen.size() >= 512) budget.seen.remove(budget.seen.keySet().iterator().next());
		budget.seen.put(event,time);
		int radius = cookoff.distantExplosionAudibleRadius.get(); boolean distant = cookoff.enableDistantVehicleExplosionAudio.get();
		for (ServerPlayer player : level.players()) {
			// Without distant audio, the reach is fixed at 384 blocks whatever the configured
			// radius is.
			double distance = player.position().distanceTo(point); if (distance > (distant ? radius : 384)) continue;
			var payload = new VehicleExplosionAudioPayload(event, level.dimension().location(), point, intensity, time, level.random.nextLong(), radius, cookoff.enableExplosionSoundDelay.get(), (float)cookoff.explosionSoundSpeedBlocksPerSecond.get(), distant, distance);
			PacketDistributor.sendToPlayer(player,payload);
		}
	}

	public static void detached(ServerLevel level, UUID part, Vec3 point, boolean turret) {
		Budget budget = budgets.computeIfAbsent(level,ignored -> new Budget()); long time = level.getGameTime(); budget.wrecks.values().removeIf(seen -> time - seen > 1200);
		// A repeated part id refreshes its timestamp but keeps its eviction position; the map
		// holds at most 256 entries.
		if (budget.wrecks.size() >= 256) budget.wrecks.remove(budget.wrecks.keySet().iterator().next()); budget.wrecks.put(part,time);
		metal(level,point,turret ? SoundEvents.ANVIL_BREAK : SoundEvents.CHAIN_BREAK,turret ? .7f : .35f);
	}
	/**
	 * Only the first collision after a detachment makes a sound; unknown levels or parts are
	 * ignored.
	 */
	public static void collision(ServerLevel level, UUID part, Vec3 point) { Budget budget = budgets.get(level); if (budget == null || !budget.wrecks.containsKey(part)) return; budget.wrecks.remove(part); metal(level,point,SoundEvents.ANVIL_LAND,.55f); }
	private static void metal(ServerLevel level, Vec3 point, SoundEvent event, float volume) {
		ArconServerConfig.AmmoCookoffCategory cookoff = ArconConfigs.server().ammoCookoff; if (!cookoff.enableVehicleExplosionSounds.get() || !cookoff.enableVehicleDebrisSounds.get()) return;
		Budget budget = budgets.computeIfAbsent(level,ignored -> new Budget());
		// At most four debris sounds per 10-tick bucket
		long bucket = level.getGameTime()/10; if (budget.tick != bucket) { budget.tick = bucket; budget.metal = 0; }
		// The check uses the count before incrementing, so four sounds play per bucket and the
		// rest return. Pitch ranges from 0.8 to 1.05.
		if (budget.metal++ >= 4) return; level.playSound(null,point.x,point.y,point.z,event,SoundSource.BLOCKS,volume,.8f+level.random.nextFloat()*.25f);
	}
}
