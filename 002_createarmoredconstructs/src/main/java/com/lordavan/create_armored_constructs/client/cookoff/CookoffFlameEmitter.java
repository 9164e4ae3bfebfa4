/*
 * Spawns, moves and prunes the client-side cookoff particles (vent flames, fireballs, plume, trail
 * and interior smoke, and blast dust), either in the live client level (LIVE, with no Ponder
 * level) or inside a Ponder scene. tick runs once per game tick: it advances one queued blast,
 * emits debris trails, steps every particle, rechecks collisions, then recounts survivors against
 * the configured caps. emit, emitInterior and updateJet are called per effect and share with tick
 * the raycast budget, the per-category counters and the per-incident counts. Interior particles
 * move in body-local coordinates until they leave the hull, and then continue as ordinary world
 * particles.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.AmmoCookoffPhase;
import com.lordavan.create_armored_constructs.cookoff.CookoffFlowMath;
import com.lordavan.create_armored_constructs.cookoff.CookoffJetGeometry;
import com.lordavan.create_armored_constructs.cookoff.VehicleExplosionAcoustics;
import com.lordavan.create_armored_constructs.cookoff.VentPathfinder;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class CookoffFlameEmitter {
	/**
	 * Shared instance with no Ponder level, so view, time and viewerDistance use the live level,
	 * its game time and the local player's distance.
	 */
	static final CookoffFlameEmitter LIVE = new CookoffFlameEmitter(null);
	private final net.createmod.ponder.api.level.PonderLevel ponder;
	private final CookoffExplosionDust dust = new CookoffExplosionDust();
	/**
	 * Searched instead of CookoffClientManager.visibleEffects() for a blast's fireball outlet when
	 * a Ponder level is set.
	 */
	Collection<CookoffClientManager.Effect> ponderEffects = List.of();

	CookoffFlameEmitter(net.createmod.ponder.api.level.PonderLevel ponder) {
		this.ponder = ponder;
	}

	private Level view(ClientLevel live) {
		return ponder == null ? live : ponder;
	}

	/**
	 * Emission schedules and the jet recheck interval are measured against this clock, so in
	 * Ponder they follow scene time rather than game time.
	 */
	private long time(ClientLevel live) {
		return ponder == null
			? live.getGameTime()
			: ponder.scene.getCurrentTime();
	}

	/**
	 * In Ponder the distance is always 0, so distance LOD and render-distance cutoffs never reduce
	 * scene effects.
	 */
	private double viewerDistance(Vec3 point) {
		return ponder == null
			? point.distanceTo(Minecraft.getInstance().player.position())
			: 0;
	}

	/**
	 * Every particle in this list is also registered with the particle engine or Ponder level by
	 * add, so each removal path calls remove() before dropping it from the list.
	 */
	final List<CookoffFlameParticle> particles = new ArrayList<>();
	/**
	 * collisions is the raycast budget, reset to 64 each tick; the other counters are rebuilt at
	 * the end of tick and raised by emit and emitInterior, so the caps still hold for spawns made
	 * between ticks.
	 */
	private int collisions, flames, smoke, balls, smokeTrails;
	/**
	 * Spawns charged this tick against the per-tick particle limit; reset at the start of each
	 * tick.
	 */
	int trailSpawns;
	/**
	 * Next due time per incident id for plume smoke (nextSmoke) and fireballs (nextBall); entries
	 * more than 200 ticks old are dropped at the end of tick.
	 */
	private final Map<UUID, Long> nextSmoke = new HashMap<>();
	private final Map<UUID, Long> nextBall = new HashMap<>();
	private record Blast(UUID id, Vec3 origin, float scale, int age) {}
	/**
	 * Holds at most 8 blasts; tick handles only the head each call and requeues it, so with two
	 * queued blasts each ages every other tick.
	 */
	private final ArrayDeque<Blast> blasts = new ArrayDeque<>();
	void queueBlast(UUID id, Vec3 origin, float scale) {
		if (blasts.size() < 8) blasts.add(new Blast(id, origin, scale, 0));
	}
	/**
	 * Per-tick cache of SableBridge.findSubLevel results keyed by parent id; tick clears it so
	 * bodies are looked up afresh every tick.
	 */
	private final Map<UUID, Object> collisionBodies = new HashMap<>();
	/**
	 * Per incident: [0] flames, [1] non-trail smoke, [2] trail smoke, with dust excluded; rebuilt
	 * at the end of tick and checked by emit and emitInterior against 180 flames and 96 smoke.
	 */
	private final Map<UUID, int[]> incidentCounts = new HashMap<>();
	/**
	 * Removes every particle from the engine and resets the state; collisions and trailSpawns are
	 * left for the next tick to reset.
	 */
	void clear() {
		particles.forEach(Particle::remove);
		particles.clear();
		collisionBodies.clear();
		incidentCounts.clear();
		dust.clear();
		nextSmoke.clear();
		nextBall.clear();
		blasts.clear();
		flames = smoke = balls = smokeTrails = 0;
	}

	/**
	 * Wind depends on time and on the dimension id's hash, so different dimensions get different
	 * wind at the same tick.
	 */
	Vec3 ambient(ClientLevel level) {
		return CookoffFlowMath.ambient(time(level),
			level.dimension().location().hashCode(),
			ArconConfigs.client().ammoCookoff.windStrength.get());
	}

	void tick(ClientLevel level) {
		var c = ArconConfigs.client().ammoCookoff;
		var wind = ambient(level);
		// The particle loop below rechecks collisions only while more than 24 raycasts remain, so
		// particle rechecks never use the last 24 of these 64.
		collisions = 64;
		collisionBodies.clear();
		trailSpawns = 0;
		var spawned = new ArrayList<CookoffFlameParticle>();
		var newTrailSmoke = 0;
		if (!blasts.isEmpty()) {
			// A blast is requeued with age + 1 until age 34, then its dust is released, so each
			// blast is processed 35 times in all (ages 0 to 34).
			var b = blasts.remove();
			var r = level.random;
			if (b.age < 34) blasts.addLast(new Blast(b.id, b.origin, b.scale, b.age + 1));
			else dust.release(b.id);
			if (c.smokeParticles.get()
					&& (c.enableCookoffDustCloud.get() || c.enableCookoffGroundDust.get())
					&& b.age < 26) {
				// While the blast is younger than 26, the oldest non-dust smoke is evicted until
				// the smoke count leaves room for guaranteedDust. Example: maximum smoke 200 with
				// 10 active dust gives dustLimit min(96, 100) − 10 = 86 and guaranteedDust min(86,
				// min(24, 50)) = 24, so evicting stops once smoke is at most 176.
				var activeDust = (int) particles.stream().filter(p -> p.dust && !p.dead).count();
				var dustLimit = Math.max(0, Math.min(96, c.maximumSmokeParticles.get() / 2) - activeDust);
				var guaranteedDust = Math.min(dustLimit, Math.min(24, c.maximumSmokeParticles.get() / 4));
				var iterator = particles.iterator();
				while (smoke > c.maximumSmokeParticles.get() - guaranteedDust && iterator.hasNext()) {
					var p = iterator.next();
					if (p.smoke && !p.dust) {
						p.remove();
						iterator.remove();
						smoke--;
					}
				}
			}
			// Half the per-tick limit, capped by the remaining smoke room; this can be negative,
			// so it is clamped to 0 in the emit call.
			var dustReserve = Math.min(c.maximumParticlesPerTick.get() / 2,
				c.maximumSmokeParticles.get() - smoke);
			trailSpawns += dust.emit(view(level), b.id, b.origin, b.scale, b.age,
				spawned, particles, Math.max(0, dustReserve));
			// On a blast's first tick, fireballs burst from the matching effect with the lowest
			// outlet index among those whose jet has length and a nonzero clear length.
			if (b.age == 0 && c.flameParticles.get() && c.fireballParticles.get()) {
				var outlet = (ponder == null ? CookoffClientManager.visibleEffects() : ponderEffects).stream()
					.filter(e -> e.data.id().equals(b.id)
						&& e.data.length() > 0 && e.clearLength > 0)
					.min(Comparator.comparingInt(e -> e.data.outlet()))
					.orElse(null);
				// An outlet on a sub-level that cannot currently be found is skipped.
				if (outlet != null && (outlet.data.subLevel() == null || outlet.subLevel(level) != null)) {
					// Capped at 12 and by half the per-tick limit less this tick's spawns,
					// fireball room and flame room. Example: per-tick 40, trailSpawns 8, fireball
					// room 30, flame room 5 gives min(12, min(12, min(30, 5))) = 5.
					int primary = Math.max(0, Math.min(12, Math.min(
						c.maximumParticlesPerTick.get() / 2 - trailSpawns,
						Math.min(c.maximumFireballParticles.get() - balls,
							c.maximumFlameParticles.get() - flames))));
					var point = outlet.renderOrigin(level, 1);
					var direction = outlet.renderDirection(level, 1).normalize();
					var parent = outlet.velocity(level);
					for (int i = 0; i < primary; i++) {
						// The direction is tilted upward at random; a tilt that leaves the dot
						// product with the outlet direction below 0.4 falls back to the straight
						// outlet direction.
						var lifted = direction.add(r.nextDouble() - 0.5,
							0.35 + r.nextDouble() * 0.35, r.nextDouble() - 0.5)
							.normalize();
						if (lifted.dot(direction) < 0.4) lifted = direction;
						var start = point.add(direction.scale(0.15));
						var ball = new CookoffFlameParticle(start,
							lifted.scale(0.85 + r.nextDouble() * 0.4).add(parent),
							parent, outlet.data.subLevel(), r.nextLong(),
							lifetime("fireball", r.nextInt(21)),
							r.nextInt(2), 0.8f + r.nextFloat() * .4f, 0, false);
						// blocked tests the segment from the outlet to start; on success previous
						// moves to start so the first step begins at the spawn point.
						ball.previous = point;
						// Once the budget is spent the loop stops, and the ball built in this pass
						// is never spawned.
						if (collisions <= 0) break;
						collisions--;
						if (!blocked(level, ball)) {
							ball.previous = start;
							ball.fireball = true;
							ball.profile = CookoffParticleProfiles.get("fireball");
							ball.incident = b.id;
							spawned.add(ball);
							trailSpawns++;
						}
					}
				}
			}
		}
		// Debris trails run only in the live level, with at most min(4, per-tick/3 − trailSpawns)
		// spawns and smoke room limited by both the total smoke cap and half of it for trails.
		newTrailSmoke = ponder == null ? CookoffDebrisTrails.emit(level, spawned,
			Math.max(0, Math.min(4, c.maximumParticlesPerTick.get() / 3 - trailSpawns)),
			Math.max(0, Math.min(c.maximumSmokeParticles.get() - smoke - spawned.size(),
				c.maximumSmokeParticles.get() / 2 - smokeTrails))) : 0;
		trailSpawns += newTrailSmoke;
		for (var p : particles) {
			// Interior particles are moved in body-local space and skip the trail and collision
			// logic below.
			if (p.localPosition != null) {
				tickInterior(level, p, wind, c.turbulenceStrength.get());
				continue;
			}
			p.step(wind, c.visualWind.get(), c.slipstreamFactor.get(), c.turbulenceStrength.get());
			// A live fireball leaves trail smoke on even ages while the per-tick trail cap min(12,
			// per-tick/3), the smoke cap counting pending spawns, and the trail cap of half the
			// smoke limit all have room.
			if (p.fireball && !p.dead && p.age % 2 == 0 && c.smokeParticles.get()
					&& trailSpawns < Math.min(12, c.maximumParticlesPerTick.get() / 3)
					&& smoke + spawned.size() < c.maximumSmokeParticles.get()
					&& smokeTrails + newTrailSmoke < c.maximumSmokeParticles.get() / 2) {
				// The trail puff starts at the fireball's previous position with a slow upward
				// drift; adding age to the seed gives each puff its own seed.
				var trail = new CookoffSmokeParticle(p.previous,
					new Vec3(0, 0.035, 0), Vec3.ZERO, p.parent, p.seed + p.age,
					lifetime("trail_smoke", p.age), 1, .58f, 0);
				trail.trailSmoke = true;
				trail.profile = CookoffParticleProfiles.get("trail_smoke");
				trail.incident = p.incident;
				spawned.add(trail);
				trailSpawns++;
				newTrailSmoke++;
			}
			// Collision is rechecked at age 1 and every fourth age; dust is exempt.
			if (!p.dead && !p.dust && (p.age == 1 || p.age % 4 == 0)) {
				if (collisions > 24) {
					collisions--;
					if (blocked(level, p)) p.dead = true;
				} else if (p.age <= 3) {
					p.position = p.previous;
					p.velocity = p.vehicleVelocity;
				}
			}
		}
		// New particles join after the loop, so they are not stepped this tick and the list is
		// never changed while it is being iterated.
		spawned.forEach(this::add);
		particles.forEach(CookoffFlameParticle::synchronize);
		// Drops dead particles and those whose category is now disabled in the config.
		particles.removeIf(p -> {
			var remove = p.dead
				|| p.smoke && !c.smokeParticles.get()
				|| !p.smoke && !c.flameParticles.get()
				|| p.fireball && !c.fireballParticles.get();
			if (remove) p.remove();
			return remove;
		});
		// The counts are rebuilt in list order and any particle past a cap is removed, so older
		// particles win. Example: with a smoke cap of 100 and 105 smoke particles, the last 5 in
		// the list go.
		smokeTrails = balls = smoke = flames = 0;
		incidentCounts.clear();
		Iterator<CookoffFlameParticle> it = particles.iterator();
		while (it.hasNext()) {
			var p = it.next();
			if ((p.smoke
				? smoke >= c.maximumSmokeParticles.get()
				: flames >= c.maximumFlameParticles.get())
					|| p.trailSmoke && smokeTrails >= c.maximumSmokeParticles.get() / 2
					|| p.fireball && balls >= c.maximumFireballParticles.get()) {
				p.remove();
				it.remove();
			} else {
				if (p.smoke) {
					smoke++;
					if (p.trailSmoke) smokeTrails++;
				} else {
					flames++;
					if (p.fireball) balls++;
				}
				if (p.incident != null && !p.dust) {
					incidentCounts.computeIfAbsent(p.incident, ignored -> new int[3])[
						p.trailSmoke ? 2 : p.smoke ? 1 : 0]++;
				}
			}
		}
		// Schedules idle for over 200 ticks are forgotten; effects that are still emitting put
		// their entry back when it comes due.
		nextSmoke.entrySet().removeIf(e -> time(level) - e.getValue() > 200);
		nextBall.entrySet().removeIf(e -> time(level) - e.getValue() > 200);
	}
	/**
	 * Advances a body-local particle. It dies at the end of its lifetime, when its parent body is
	 * not live, or when the next cell is unloaded or not gas-passable; once it leaves the hull
	 * bounds it is turned into a world particle.
	 */
	private void tickInterior(ClientLevel level, CookoffFlameParticle p, Vec3 wind, double turbulence) {
		if (++p.age >= p.lifetime) {
			p.dead = true;
			return;
		}
		if (p.parent != null && !collisionBodies.containsKey(p.parent)) {
			collisionBodies.put(p.parent, SableBridge.findSubLevel(level, p.parent));
		}
		var body = p.parent == null ? null : collisionBodies.get(p.parent);
		if (p.parent != null && !SableDebrisCompat.live(body)) {
			p.dead = true;
			return;
		}
		p.previousLocal = p.localPosition;
		p.localVelocity = CookoffFlowMath.interiorMotion(p.localVelocity, p.interiorFlow,
			p.seed, p.age, p.smoke, turbulence);
		var next = p.localPosition.add(p.localVelocity);
		var cell = BlockPos.containing(next);
		// There is no bounce here: a particle whose next cell is blocked is killed rather than
		// deflected.
		if (!view(level).hasChunkAt(cell) || !VentPathfinder.gasPassable(view(level), cell, view(level).getBlockState(cell))) {
			p.dead = true;
			return;
		}
		p.localPosition = next;
		p.previous = p.position;
		// Without a body, local and world coordinates are treated as the same.
		p.position = body == null ? next : SableBridge.localToWorldRender(body, next, 1);
		// The flow direction updates only above a speed of 0.01 blocks per tick, so a near-zero
		// vector is never normalized.
		if (p.localVelocity.lengthSqr() > .0001) {
			p.flowDirection = body == null
				? p.localVelocity.normalize()
				: SableBridge.localToWorldRender(body, next.add(p.localVelocity), 1)
					.subtract(p.position).normalize();
		}
		var hull = SableDebrisCompat.nativeBounds(body);
		// World velocity becomes the world-space displacement of one local step plus 5% of the
		// body's velocity at that point; nulling localPosition makes tick step it as a normal
		// particle from then on.
		if (hull != null && !hull.contains(next)) {
			p.velocity = SableBridge.localToWorldRender(body, next.add(p.localVelocity), 1)
				.subtract(p.position).add(SableDebrisCompat.velocityAt(level, body, next).scale(.05));
			p.localVelocity = p.previousLocal = p.localPosition = null;
			p.interiorBounds = null;
		}
	}
	/**
	 * True if the segment from previous to position hits a collider in the world or, when the
	 * parent body is live, the same segment mapped into that body's local space. Callers charge
	 * the raycast budget, not this method.
	 */
	private boolean blocked(ClientLevel level, CookoffFlameParticle p) {
		var mc = Minecraft.getInstance();
		if (view(level).clip(new ClipContext(p.previous, p.position,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player)).getType() != net.minecraft.world.phys.HitResult.Type.MISS) return true;
		if (p.parent == null)
			return false;
		if (!collisionBodies.containsKey(p.parent))
			collisionBodies.put(p.parent, SableBridge.findSubLevel(level, p.parent));
		var sub = collisionBodies.get(p.parent);
		if (!SableDebrisCompat.live(sub))
			return false;
		var a = SableBridge.worldToLocalRender(sub, p.previous, 1);
		var b = SableBridge.worldToLocalRender(sub, p.position, 1);
		return view(level).clip(new ClipContext(a, b,
			ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player))
			.getType() != net.minecraft.world.phys.HitResult.Type.MISS;
	}
	/** Updates the unobstructed length of the effect's flame jet by probing along its segments. */
	void updateJet(ClientLevel level, CookoffClientManager.Effect e) {
		// The clear length is found by probing the end of each jet segment in turn and stopping at
		// the first blocked one.
		var c = ArconConfigs.client().ammoCookoff;
		var now = time(level);
		if (e.data.length() <= 0) {
			e.clearLength = 0;
			return;
		}
		// Rechecks at most every 4 ticks. Long.MIN_VALUE marks a jet never checked: now −
		// Long.MIN_VALUE overflows to a negative value that would pass the < 4 test, hence the
		// second condition.
		if (now - e.jetChecked < 4 && e.jetChecked != Long.MIN_VALUE) return;
		// With fewer than 4 raycasts left, or beyond visual distance below, the previous
		// clearLength is kept.
		if (collisions < 4) return;
		if (e.data.subLevel() != null && e.subLevel(level) == null) {
			e.clearLength = 0;
			return;
		}
		var origin = e.renderOrigin(level, 1);
		var direction = e.renderDirection(level, 1);
		if (viewerDistance(origin) > c.cookoffVisualDistance.get()) return;
		// Requested length is capped at 8 blocks.
		var requested = Math.min(8, e.data.length() * c.ventFlameLength.get());
		var flowAirspeed = c.visualWind.get() ? ambient(level)
			.subtract(e.velocity(level).scale(c.slipstreamFactor.get())) : Vec3.ZERO;
		var segments = CookoffJetGeometry.stream(origin, direction, requested, 1,
			e.data.intensity(), flowAirspeed, e.data.seed(), (int) now, 4);
		double best = 0;
		var previous = origin;
		// Example: requested 6 with 4 segments, blocked at the third probe, gives best = 6 × 2 / 4
		// = 3.
		for (int i = 0; i < segments.size(); i++) {
			var point = segments.get(i).end();
			var probe = new CookoffFlameParticle(point, Vec3.ZERO, Vec3.ZERO,
				e.data.subLevel(), 0, 2, 0, 1, 0, false);
			probe.previous = previous;
			collisions--;
			if (blocked(level, probe)) break;
			best = requested * (i + 1) / segments.size();
			previous = point;
		}
		e.clearLength = best;
		e.jetChecked = now;
	}

	/**
	 * Duration plus a uniform offset in [−randomness, +randomness], clamped to 2..240. Example:
	 * duration 20, randomness 5, random 13 gives floorMod(13, 11) = 2, so 20 + 2 − 5 = 17.
	 */
	private int lifetime(String name, int random) {
		var profile = CookoffParticleProfiles.get(name);
		return Math.clamp(profile.duration()
			+ Math.floorMod(random, profile.durationRandomness() * 2 + 1)
			- profile.durationRandomness(), 2, 240);
	}
	/**
	 * Synchronized before registration, so the engine's first update sees the particle's current
	 * state.
	 */
	private void add(CookoffFlameParticle particle) {
		particle.synchronize();
		particles.add(particle);
		if (ponder == null) Minecraft.getInstance().particleEngine.add(particle);
		else ponder.addParticle(particle);
	}

	/** Emits vent flames, fireballs and plume smoke for a jet effect, scaled by distance LOD. */
	int emit(ClientLevel level, CookoffClientManager.Effect e, int allowed, double distance) {
		// Vent flames, one scheduled fireball and one scheduled plume puff share the allowed
		// count; the return value is how many were spawned.
		var c = ArconConfigs.client().ammoCookoff;
		var d = e.data;
		if (d.subLevel() != null && e.subLevel(level) == null) return 0;
		var visual = VehicleExplosionAcoustics.visualDensity(distance,
			c.cookoffVisualDistance.get(), c.particleLOD.get());
		var r = e.random;
		var density = c.particleDensity.get() * c.ventFlameDensity.get() * visual;
		var origin = e.renderOrigin(level, 1);
		var direction = e.renderDirection(level, 1).normalize();
		var parent = e.velocity(level);
		int spawned = 0;
		boolean active = d.length() > 0;
		boolean permanent = d.phase() == AmmoCookoffPhase.POST_BURN.ordinal();
		var incident = incidentCounts.computeIfAbsent(d.id(), ignored -> new int[3]);
		// Credit builds up fractional density per call, is capped at 3, and resets when the jet is
		// inactive; only its whole part is spent. Example: density 0.5 at intensity 1, not
		// post-burn, adds 0.5 per call, giving one flame every second call.
		e.flameCredit = active
			? Math.min(3, e.flameCredit + density
				* (permanent ? 1.25 : 1) * (.4 + .6 * d.intensity()))
			: 0;
		int flameBudget = Math.min(allowed, (int) e.flameCredit);
		e.flameCredit -= flameBudget;
		for (int i = 0; i < flameBudget && spawned < allowed; i++) {
			if (!c.flameParticles.get() || flames >= c.maximumFlameParticles.get()
					|| incident[0] >= 180) break;
			var radius = new Vec3(r.nextDouble(-.2, .2), r.nextDouble(-.2, .2), r.nextDouble(-.2, .2));
			// The offset is projected onto the plane across the jet, so flames spread over the
			// nozzle width and not along its axis.
			radius = radius.subtract(direction.scale(radius.dot(direction)));
			var point = origin.add(radius.scale(Math.min(.7, d.width())));
			var motion = direction.add(radius.scale(.6)).normalize();
			var speed = (.10 + .25 * d.intensity()) * r.nextDouble(.9, 1.1);
			var velocity = motion.scale(speed).add(parent);
			var size = (float) ((1.1 + 1.1 * d.intensity())
				* r.nextDouble(.85, 1.15) * c.flameScale.get()
				* c.ventFlameScale.get() * (permanent ? 1.4 : .4));
			var particle = new CookoffFlameParticle(point, velocity, parent, d.subLevel(),
				r.nextLong(), lifetime("vent_flame", r.nextInt(9)), r.nextInt(7), size,
				(float) r.nextDouble(-.3, .3), false);
			particle.jetOrigin = origin;
			// Flames remember the jet origin and a distance limit of jet length + 0.5, capped at
			// 8.
			particle.jetDistanceLimit = Math.min(8, d.length() * c.ventFlameLength.get() + .5);
			// Flames that fail the origin-to-point test, or find no budget left, are dropped
			// rather than moved.
			particle.previous = origin;
			if (collisions > 0) {
				collisions--;
				if (!blocked(level, particle)) {
					particle.incident = d.id();
					particle.previous = point;
					add(particle);
					flames++;
					incident[0]++;
					spawned++;
				}
			}
		}
		long now = time(level);
		if (spawned < allowed && active && c.fireballParticles.get() && c.flameParticles.get()
				&& balls < c.maximumFireballParticles.get()
				&& flames < c.maximumFlameParticles.get()
				&& CookoffFlowMath.emissionDue(now, nextBall.getOrDefault(d.id(), Long.MIN_VALUE))) {
			// The schedule advances even when the chance roll fails: the next fireball is due 10
			// ticks later after post-burn, 18 otherwise.
			nextBall.put(d.id(), now + (permanent ? 10 : 18));
			var chance = Math.min(1, d.intensity() * (permanent ? .65 : .35)
				* visual * c.particleDensity.get());
			if (r.nextDouble() < chance) {
				var motion = direction.add(r.nextDouble(-.45, .45), .5, r.nextDouble(-.45, .45)).normalize();
				if (motion.dot(direction) < .35) motion = direction;
				var ball = new CookoffFlameParticle(origin, motion.scale(r.nextDouble(.7, 1.2)).add(parent),
					parent, d.subLevel(), r.nextLong(), lifetime("fireball", r.nextInt(21)),
					r.nextInt(2), r.nextFloat(.55f, 1.1f), 0, false);
				ball.fireball = true;
				ball.profile = CookoffParticleProfiles.get("fireball");
				ball.incident = d.id();
				add(ball);
				balls++;
				flames++;
				incident[0]++;
				spawned++;
			}
		}

		if (spawned < allowed && d.width() > 0 && c.smokeParticles.get()
				&& smoke < c.maximumSmokeParticles.get()
				&& incident[1] < 96
				&& CookoffFlowMath.emissionDue(now, nextSmoke.getOrDefault(d.id(), Long.MIN_VALUE))) {
			// Plume smoke is due every half smokeEmissionInterval, at least every tick.
			nextSmoke.put(d.id(), now + Math.max(1, c.smokeEmissionInterval.get() / 2));
			double probability = Math.min(1, visual * c.smokeDensity.get() * c.particleDensity.get());
			if (r.nextDouble() < probability) {
				double clearLength = Math.min(8, d.length() * c.ventFlameLength.get());
				// Starts 35% along the clear length, at most 2.5 blocks out. Example: length 10
				// gives min(8, 10) × 0.35 = 2.8, capped to 2.5.
				var point = origin.add(direction.scale(Math.min(2.5, clearLength * .35)));
				var velocity = direction.scale(.035).add(parent).add(r.nextDouble(-.025, .025), .2, r.nextDouble(-.025, .025));
				var smoke = new CookoffSmokeParticle(point, velocity, parent,
					d.subLevel(), r.nextLong(), lifetime("plume_smoke", r.nextInt(41)), r.nextInt(3),
					(float) (r.nextDouble(3, 3.8) * c.smokeScale.get()), (float) r.nextDouble(-.5, .5));
				smoke.previous = origin;
				// Unlike flames, smoke that is blocked or cannot be checked is moved back to the
				// origin instead of being dropped.
				if (collisions <= 0) smoke.position = origin;
				else { collisions--; if (blocked(level, smoke)) smoke.position = origin; }
				smoke.incident = d.id();
				smoke.previous = smoke.position;
				add(smoke);
				this.smoke++;
				incident[1]++;
				spawned++;
			}
		}
		return spawned;
	}

	int emitInterior(ClientLevel level, InteriorFireField field, int allowed) {
		// Returns 0 when the parent body is missing or the field has no anchors; the anchor check
		// also keeps the rotation modulo below from dividing by zero.
		var c = ArconConfigs.client().ammoCookoff;
		var d = field.data;
		Minecraft.getInstance();
		if (d.parent() != null && field.body(level) == null || d.anchors().isEmpty()) return 0;
		var first = field.world(level, Vec3.atCenterOf(d.localOrigin()));
		double distance = viewerDistance(first);
		// Cut off beyond the interior render distance measured from the field's local origin.
		if (distance > c.interiorFireRenderDistance.get()) return 0;
		double lod = VehicleExplosionAcoustics.visualDensity(distance,
			c.interiorFireRenderDistance.get(), c.particleLOD.get());
		int spawned = 0;
		var incident = incidentCounts.computeIfAbsent(d.id(), ignored -> new int[3]);
		var r = field.random;
		// Rotate the starting anchor each call so every anchor gets a turn under a limited budget.
		var anchors = d.anchors();
		// Example: with 3 anchors, rotation 0 becomes 1, so the visit order is 1, 2, 0.
		field.rotation = (field.rotation + 1) % anchors.size();
		for (int offset = 0; offset < anchors.size() && spawned < allowed; offset++) {
			var anchor = anchors.get((field.rotation + offset) % anchors.size());
			// Anchors whose activation exceeds the field's current spread are skipped.
			if (anchor.activation() > d.spread()) continue;
			var point = Vec3.atCenterOf(anchor.cell());
			var position = field.world(level, point);
			var inherited = field.velocity(level, point);
			var baseFlow = d.localVent() == null
				? new Vec3(0, .3, 0)
				: field.world(level, d.localVent()).subtract(position).normalize();
			// Rises with intensity and anchor height. Example: intensity 1, height 2, density and
			// LOD 1 gives 0.75 × 1.5 = 1.125, capped to 1.
			double flameChance = Math.min(1, (.20 + .55 * d.intensity())
				* (1 + anchor.height() * .25) * c.interiorFlameDensity.get() * lod);
			if (c.flameParticles.get() && flames < c.maximumFlameParticles.get()
					&& incident[0] < 180 && r.nextDouble() < flameChance) {
				var start = position.add(r.nextDouble(-.15, .15), r.nextDouble(-.15, .15),
					r.nextDouble(-.15, .15));
				float size = (float) (r.nextDouble(.7, 2.1) + d.intensity() * .7)
					* (float) c.flameScale.get();
				var flame = new CookoffFlameParticle(start,
					inherited.add(baseFlow.scale(.035)).add(0, .04, 0), inherited,
					d.parent(), r.nextLong(), lifetime("interior_flame", r.nextInt(11)),
					r.nextInt(7), size, (float) r.nextDouble(-.3, .3), false);
				flame.profile = CookoffParticleProfiles.get("interior_flame");
				flame.previous = flame.position;
				flame.incident = d.id();
				flame.interiorBounds = anchor.bounds();
				flame.interiorFlow = baseFlow;
				// The local position is the anchor centre jittered by up to 0.15 per axis, and
				// interiorFlow is reassigned to the local-space vent direction because
				// tickInterior moves the particle in body-local coordinates.
				flame.localPosition = flame.previousLocal = point.add(
					r.nextDouble(-.15, .15), r.nextDouble(-.15, .15), r.nextDouble(-.15, .15));
				flame.localVelocity = new Vec3(0, .04, 0);
				flame.interiorFlow = d.localVent() == null ? new Vec3(0, .3, 0)
					: d.localVent().subtract(point).normalize();
				add(flame);
				flames++;
				incident[0]++;
				spawned++;
			}
			// Not capped at 1; any value of 1 or more makes the roll always pass.
			double smokeChance = (.09 + .18 * d.intensity() + .075 * anchor.height())
				* c.interiorSmokeDensity.get() * lod;
			if (spawned < allowed && c.smokeParticles.get() && smoke < c.maximumSmokeParticles.get()
					&& incident[1] < 96
					&& r.nextDouble() < smokeChance) {
				var smoke = new CookoffSmokeParticle(position,
					inherited.add(baseFlow.scale(.02)).add(0, .025, 0), inherited, d.parent(),
					r.nextLong(), lifetime("interior_smoke", r.nextInt(21)), r.nextInt(8),
					.7f + d.intensity(), (float) r.nextDouble(-.3, .3));
				smoke.profile = CookoffParticleProfiles.get("interior_smoke");
				smoke.incident = d.id();
				smoke.interiorBounds = anchor.bounds();
				smoke.interiorFlow = baseFlow;
				// Interior smoke starts exactly at the anchor centre, without the flame's jitter.
				smoke.previousLocal = smoke.localPosition = point;
				smoke.localVelocity = new Vec3(0, .025, 0);
				smoke.interiorFlow = d.localVent() == null ? new Vec3(0, .3, 0)
					: d.localVent().subtract(point).normalize();
				add(smoke);
				this.smoke++;
				incident[1]++;
				spawned++;
			}
		}
		return spawned;
	}
}
