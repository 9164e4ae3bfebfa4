/*
 * Wraps every call into the Sable physics library behind a SableBridge.LOADED check and a catch
 * for RuntimeException and LinkageError. When Sable is missing or fails, callers get neutral
 * values instead: ZERO, NaN, null, -1 or a skipped action. Only the private Adapter class touches
 * Sable types directly. The main path is assemble. It checks a DetachmentPlan.Cluster against the
 * live world again, sums the mass of the blocks' detached states and builds a new sub-level from
 * the blocks. It then maps the source positions into the new plot, sets the body's velocity and
 * tags the body as wreckage in its user data.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.thermal.ThermalHullArmorBlock;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.CookoffFlowMath;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisPressurePulse;
import com.lordavan.create_armored_constructs.cookoff.structural.DetachmentPlan;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/** Narrow native Sable assembly boundary for independent cook-off debris. */
public final class SableDebrisCompat {
	private SableDebrisCompat() {}

	/**
	 * True only when Sable is loaded and the object is a SubLevel that is not removed; any other
	 * object type yields false.
	 */
	public static boolean live(Object body) { return SableBridge.LOADED && body != null && Adapter.live(body); }

	/** Bounds already maintained by Sable; null when unavailable. */
	public static AABB nativeBounds(Object body) {
		if (!live(body)) return null;
		// Adapter.nativeBounds itself returns null for a missing or zero-volume plot box, so null
		// covers both "unavailable" and "empty".
		try { return Adapter.nativeBounds(body); }
		catch (RuntimeException | LinkageError runtime) { return null; }
	}

	public static Vec3 velocityAt(Level level, Object body, Vec3 point) {
		if (!live(body)) return Vec3.ZERO;
		// The sampled point velocity is passed through CookoffFlowMath.limit with a cap of 100.0
		// before it is returned.
		try { return CookoffFlowMath.limit(Adapter.velocity(level, body, point), 100.0); }
		catch (RuntimeException | LinkageError runtime) { return Vec3.ZERO; }
	}

	public static double mass(ServerLevel level, BlockPos pos) {
		// Without Sable every block counts as 1.0 so callers can still proceed; with Sable,
		// negative, infinite or NaN masses all become NaN, which usableMass rejects.
		if (!SableBridge.LOADED) return 1.0;
		try { double mass = Adapter.mass(level, pos); return Double.isFinite(mass) && mass >= 0.0 ? mass : Double.NaN; }
		catch (RuntimeException | LinkageError runtime) { return Double.NaN; }
	}

	/**
	 * The same state, or the same thermal hull block differing only in its pattern value.
	 */
	public static boolean sameTransferState(BlockState expected, BlockState current) {
		// Block states are shared canonical instances in Minecraft, so identity comparison is
		// enough for an exact match.
		if (expected == current) return true;
		IntegerProperty pattern = ThermalHullArmorBlock.PATTERN;
		// Copying the expected PATTERN value into current yields the very same instance only when
		// every other property also matches. For example, two thermal hull states that differ only
		// in PATTERN compare equal, while a change in any other property fails.
		return expected.getBlock() instanceof ThermalHullArmorBlock
			&& current.getBlock() == expected.getBlock()
			&& current.setValue(pattern, expected.getValue(pattern)) == expected;
	}

	/** A fragment's mass must be finite and positive. */
	public static boolean usableMass(double mass) { return Double.isFinite(mass) && mass > 0.0; }

	/**
	 * Mass of the state the block will have once detached, rather than its current state.
	 */
	public static double detachmentMass(ServerLevel level, BlockPos pos) {
		if (!SableBridge.LOADED) return 1.0;
		try {
			// Mass is taken from the state the block will have after detachment, not its current
			// state; the world block is only read and is not modified here.
			BlockState state = BitsTracksCookoffCompat.detachedState(
				level, pos, level.getBlockState(pos));
			double mass = Adapter.mass(level, pos, state);
			return Double.isFinite(mass) && mass >= 0.0 ? mass : Double.NaN;
		} catch (RuntimeException | LinkageError runtime) { return Double.NaN; }
	}

	/** Assembles the cluster into a new Sable body and marks it as wreckage; null when skipped. */
	public static Created assemble(ServerLevel level, DetachmentPlan.Cluster cluster) {
		if (!SableBridge.LOADED) return null;
		Created created = null;
		try {
			// Marking happens only after a body exists, so a null result means nothing was
			// committed and no marker is written.
			created = Adapter.assemble(level, cluster);
			if (created != null) Adapter.markWreck(level, created.id());
			return created;
		} catch (RuntimeException | LinkageError runtime) {
			// Adapter.assemble rethrows only before commit, so a non-null created here means
			// markWreck failed; the fragment is still returned so the caller counts it.
			if (created != null) {
				CreateArmoredConstructs.LOGGER.error("[cookoff] wreckage marker failed after committed body={}; retaining fragment accounting",
					created.id(), runtime);
				return created;
			}
			CreateArmoredConstructs.LOGGER.warn("Cook-off debris assembly did not return a committed body",
				runtime);
			return null;
		}
	}

	/** Loaded wreckage bodies; negative means Sable was present but unavailable this scan. */
	public static int loadedWreckage(ServerLevel level, java.util.Set<java.util.UUID> legacy) {
		// Zero means "no Sable", while -1 lets callers tell a failed scan apart from a real count
		// of zero.
		if (!SableBridge.LOADED) return 0;
		try { return Adapter.loadedWreckage(level, legacy); }
		catch (RuntimeException | LinkageError unavailable) { return -1; }
	}

	/**
	 * Re-apply the wreck marker to an existing body; this only changes Sable metadata and
	 * creates no fragments.
	 */
	public static void markExistingWreckage(ServerLevel level, java.util.UUID id) {
		if (!SableBridge.LOADED) return;
		try { Adapter.markWreck(level, id); }
		catch (RuntimeException | LinkageError unavailable) {
			CreateArmoredConstructs.LOGGER.warn("Cook-off wreckage diagnostic marker unavailable", unavailable);
		}
	}

	/**
	 * Always returns null, so each validation failure in assemble doubles as a "skipped" result;
	 * the log line is only written when structuralDebug is on.
	 */
	private static Created skipped(DetachmentPlan.Cluster cluster, String reason) {
		if (ArconConfigs.server().ammoCookoff.structuralDebug.get())
			CreateArmoredConstructs.LOGGER.warn("[cookoff] Sable detach failed: {} parent={} nativeCenter={} blocks={}; original blocks retained, no fake drops",
				reason, cluster.parent(), cluster.center(), cluster.blocks().size());
		return null;
	}

	/**
	 * blocks holds positions inside the new body's plot, not the source positions; impulseApplied
	 * is true only when assemble reached the velocity step.
	 */
	public record Created(UUID id, Map<BlockPos, BlockState> blocks, boolean mobility,
			boolean impulseApplied) {}

	public static Vec3 angularVelocity(Object body) {
		if (!live(body)) return Vec3.ZERO;
		try { return Adapter.angular(body); }
		catch (RuntimeException | LinkageError runtime) { return Vec3.ZERO; }
	}

	public static boolean watchRemovals(ServerLevel level, Consumer<UUID> removed) {
		if (!SableBridge.LOADED) return false;
		// No catch here, so an exception from Adapter.watch reaches the caller; false means Sable
		// is absent or the level has no container.
		return Adapter.watch(level, removed);
	}

	/** Applies a bounded linear pressure impulse to a live body. */
	public static void pressureImpulse(ServerLevel level, Object body, Vec3 worldDelta) {
		// A zero-length delta returns before any Sable call.
		if (!live(body) || worldDelta.lengthSqr() == 0.0) return;
		try { Adapter.pressureImpulse(level, body, worldDelta); }
		catch (RuntimeException | LinkageError runtime) {
			CreateArmoredConstructs.LOGGER.warn("Cook-off pressure impulse skipped safely", runtime);
		}
	}

	/** Native rigid-body angular kick. */
	public static void spinAfterSeparation(ServerLevel level, Object body, Vec3 spin) {
		if (!live(body)) return;
		try { Adapter.spin(level, body, spin); }
		catch (RuntimeException | LinkageError runtime) {
			CreateArmoredConstructs.LOGGER.warn("Cook-off angular kick skipped safely", runtime);
		}
	}

	private static final class Adapter {
		static void markWreck(ServerLevel level, UUID id) {
			// Only server-side sub-levels are tagged; an unknown id does nothing.
			if (SableBridge.findSubLevel(level, id) instanceof ServerSubLevel body) {
				CompoundTag previous = body.getUserDataTag();
				// The existing tag is copied so other keys in the body's user data are kept
				// alongside the wreckage flag.
				CompoundTag data = previous == null ? new CompoundTag() : previous.copy();
				data.putBoolean("arcon:cookoff_wreckage", true);
				body.setUserDataTag(data);
			}
		}
		static int loadedWreckage(ServerLevel level, java.util.Set<java.util.UUID> legacy) {
			ServerSubLevelContainer subs = SubLevelContainer.getContainer(level);
			if (subs == null) return 0;
			int count = 0;
			for (ServerSubLevel body : subs.getAllSubLevels()) {
				var data = body.getUserDataTag();
				// A body counts once if its id is in the legacy set or it carries the wreckage
				// flag, even when both apply.
				if (legacy.contains(body.getUniqueId())
						|| data != null && data.getBoolean("arcon:cookoff_wreckage")) count++;
			}
			return count;
		}
		static void spin(ServerLevel level, Object object, Vec3 spin) {
			ServerSubLevel body = (ServerSubLevel) object;
			RigidBodyHandle handle = RigidBodyHandle.of(body);
			if (handle == null) return;
			var old = handle.getAngularVelocity();
			// The spin is added to the current angular velocity and the sum is clamped, and only
			// the difference is applied. For example, old (0,2,0), spin (0,5,0) and cap 4 give
			// desired (0,4,0) and an applied change of (0,2,0).
			Vec3 desired = CookoffFlowMath.limit(
				new Vec3(old.x(), old.y(), old.z()).add(spin),
				ArconConfigs.server().ammoCookoff.maximumDebrisAngularSpeed.get());
			SubLevelContainer.getContainer(level).physicsSystem().getPipeline()
				.addLinearAndAngularVelocity(body, new Vector3d(),
					new Vector3d(desired.x - old.x(), desired.y - old.y(), desired.z - old.z()));
		}
		static AABB nativeBounds(Object object) {
			SubLevel body = (SubLevel) object;
			BoundingBox3ic b = body.getPlot().getBoundingBox();
			// Sable's box holds inclusive block coordinates, so 1.0 is added to each maximum to
			// cover the whole last block; min 0 and max 2 become an AABB from 0 to 3.
			return b == null || b.volume() <= 0 ? null : new AABB(
				b.minX(), b.minY(), b.minZ(), b.maxX() + 1.0, b.maxY() + 1.0, b.maxZ() + 1.0);
		}
		static void pressureImpulse(ServerLevel level, Object object, Vec3 worldDelta) {
			// An impulse needs a live server body, a finite positive mass, a centre of mass, a
			// rigid-body handle and a runtime id other than -1; otherwise the call returns
			// quietly.
			if (!(object instanceof ServerSubLevel body) || !live(body)) return;
			double mass = body.getMassTracker().getMass();
			if (!usableMass(mass) || body.getMassTracker().getCenterOfMass() == null) return;
			RigidBodyHandle handle = RigidBodyHandle.of(body);
			if (handle == null || body.getRuntimeId() == -1) return;
			var old = handle.getLinearVelocity(new org.joml.Vector3d());
			Vec3 velocity = new Vec3(old.x, old.y, old.z);
			// DebrisPressurePulse.boundedDelta decides how much of the requested change is allowed
			// given the current velocity and the configured maximum linear speed.
			Vec3 added = DebrisPressurePulse.boundedDelta(velocity, worldDelta,
				ArconConfigs.server().ammoCookoff.maximumDebrisLinearSpeed.get());
			if (added.lengthSqr() == 0.0) return;
			// An impulse is the velocity change times the mass: with mass 50 and an added change
			// of (0,2,0) the impulse is (0,100,0).
			var impulse = new org.joml.Vector3d(
				added.x * mass, added.y * mass, added.z * mass);
			var pipeline = SubLevelContainer.getContainer(level).physicsSystem().getPipeline();
			// The pose is read only to get the body's orientation for the next step.
			Pose3d pose = pipeline.readPose(body, new Pose3d());
			// Store the generated impulse in the body's native basis.
			pose.orientation().transformInverse(impulse);
			handle.applyLinearAndAngularImpulse(impulse, new org.joml.Vector3d(), true);
			if (ArconConfigs.server().ammoCookoff.structuralDebug.get())
				CreateArmoredConstructs.LOGGER.info("[cookoff] gas impulse body={} mass={} worldDelta={} before={} after={}",
					body.getUniqueId(), mass, added, old, handle.getLinearVelocity(new org.joml.Vector3d()));
		}
		static boolean watch(ServerLevel level, Consumer<UUID> removed) {
			ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
			if (container == null) return false;
			// Each call registers one more observer and none is removed, so repeated calls deliver
			// repeated notifications.
			container.addObserver(new SubLevelObserver() {
				@Override public void onSubLevelRemoved(SubLevel body,
						dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason reason) {
					// Only removals with reason REMOVED reach the consumer; all other removal
					// reasons are ignored.
					if (reason == dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason.REMOVED)
						removed.accept(body.getUniqueId());
				}
			});
			return true;
		}
		static boolean live(Object object) {
			return object instanceof SubLevel body && !body.isRemoved();
		}
		static Vec3 velocity(Level level, Object object, Vec3 point) {
			SubLevel body = (SubLevel) object;
			if (body.isRemoved()) return Vec3.ZERO;
			// Velocity at a point includes the rotational part, so points away from the centre of
			// mass can differ from the body's linear velocity.
			return Sable.HELPER.getVelocity(level, body, point);
		}
		static double mass(ServerLevel level, BlockPos pos) {
			return mass(level, pos, level.getBlockState(pos));
		}

		static double mass(ServerLevel level, BlockPos pos, BlockState state) {
			double mass = PhysicsBlockPropertyHelper.getMass(level, pos, state);
			// NaN marks an unusable mass and spreads through any sum, so one bad block makes a
			// whole cluster's total fail usableMass.
			return Double.isFinite(mass) && mass >= 0.0 ? mass : Double.NaN;
		}
		static Vec3 angular(Object object) {
			if (!(object instanceof ServerSubLevel body) || body.isRemoved()) return Vec3.ZERO;
			RigidBodyHandle handle = RigidBodyHandle.of(body);
			if (handle == null) return Vec3.ZERO;
			var v = handle.getAngularVelocity();
			return new Vec3(v.x(), v.y(), v.z());
		}

		/** Validates the cluster, assembles it with Sable's assembler and sets the new body's
		 *  velocity. */
		static Created assemble(ServerLevel level, DetachmentPlan.Cluster cluster) {
			var c = ArconConfigs.server().ammoCookoff;
			// The order of the map's key set fixes which block becomes the anchor, since
			// positions.getFirst() is used for all offset mapping below.
			List<BlockPos> positions = cluster.blocks().keySet().stream().toList();
			if (positions.isEmpty()) return skipped(cluster, "empty plan");
			Object captured = SableBridge.findSubLevel(level, cluster.parent());
			// Only a non-null parent must still be live; a cluster without a parent skips this
			// check.
			if (cluster.parent() != null && !live(captured))
				return skipped(cluster, "parent unloaded or removed");
			var cells = new java.util.LinkedHashMap<BlockPos, BlockState>();
			// Every source must be loaded, match its planned state (thermal PATTERN may differ)
			// and still belong to the same parent. Any mismatch aborts before the world is
			// changed.
			for (var entry : cluster.blocks().entrySet()) {
				BlockPos p = entry.getKey();
				if (!level.hasChunkAt(p)) return skipped(cluster, "source unloaded at " + p);
				BlockState current = level.getBlockState(p);
				if (!sameTransferState(entry.getValue(), current))
					return skipped(cluster, "source changed at " + p
						+ " expected=" + entry.getValue() + " current=" + current);
				if (!java.util.Objects.equals(cluster.parent(), SableBridge.stableSubLevelId(
					SableBridge.getContainingSubLevel(level, p))))
					return skipped(cluster, "source moved to another body at " + p);
				// The current state is stored rather than the planned one, so a changed PATTERN
				// value carries over into the fragment.
				cells.put(p, current);
			}
			var sources = new java.util.LinkedHashMap<BlockPos, BlockState>();
			for (var entry : cells.entrySet()) {
				// Mobility clusters transfer each block's detached state; other clusters transfer
				// the current state unchanged.
				sources.put(entry.getKey(), cluster.mobility()
					? BitsTracksCookoffCompat.detachedState(level, entry.getKey(), entry.getValue())
					: entry.getValue());
			}
			double physicsMass = 0.0;
			for (var entry : sources.entrySet()) physicsMass += mass(level, entry.getKey(), entry.getValue());
			if (!usableMass(physicsMass))
				return skipped(cluster, "no finite positive Sable mass");
			Vec3 nativeCenter = cluster.center();
			// Debris starts with the parent's velocity at the cluster centre; a cluster without a
			// parent starts at rest before its own delta.
			Vec3 inherited = captured == null ? Vec3.ZERO : velocityAt(level, captured, nativeCenter);
			BlockPos nativeAnchor = positions.getFirst();
			// An inclusive integer box around all positions; it becomes the plot box for assembly
			// and the search area for tracking points.
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
			for (BlockPos p : positions) {
				minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
				maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
			}
			// The parent is checked again after sampling its velocity, since its liveness is
			// checked again here before anything is committed.
			if (captured != null && !live(captured))
				return skipped(cluster, "parent removed before assembly");
			// Block entities are captured before assembly so the separation handlers can still see
			// the old source entities afterwards.
			List<BlockEntity> previous = positions.stream().map(level::getBlockEntity)
				.filter(java.util.Objects::nonNull).toList();
			// The tread break is prepared now but only run after the blocks are confirmed at their
			// destination.
			Runnable breakTreads = cluster.mobility()
				? BitsTracksCookoffCompat.captureTreadBreak(level, positions) : () -> {};
			ArrayList<Runnable> undo = new ArrayList<>();
			Created created = null;
			try {
				// For each block whose detached state differs from the current one, restoreWheel
				// is called and its returned Runnable is queued; the finally block runs that queue
				// in reverse order whatever the outcome.
				for (var entry : sources.entrySet())
					if (entry.getValue() != cells.get(entry.getKey()))
						undo.add(BitsTracksCookoffCompat.restoreWheel(
							level, entry.getKey(), entry.getValue()));
				// Offroad tires come off their mounts before the move and go back on afterwards: onto
				// the moved mount once the blocks arrived, else (undo) onto the mount left at the source.
				var tires = new java.util.LinkedHashMap<BlockPos, ItemStack>();
				for (BlockEntity wheel : previous)
					if (OffroadWheelCompat.supported(wheel)) tires.put(wheel.getBlockPos(), OffroadWheelCompat.takeTire(wheel));
				undo.add(() -> tires.forEach((p, tire) -> OffroadWheelCompat.restoreTire(level.getBlockEntity(p), tire)));
				// Mass is summed again from the world's states after the calls above, because they
				// may have changed the blocks being assembled.
				physicsMass = 0.0;
				for (BlockPos p : positions) physicsMass += mass(level, p);
				if (!usableMass(physicsMass))
					return skipped(cluster, "restored wheel has no finite positive Sable mass");
				BoundingBox3i plotBox = new BoundingBox3i(minX, minY, minZ, maxX, maxY, maxZ);
				// Remember tracking points in the bounds that are not part of this fragment.
				var tracking = dev.ryanhcode.sable.sublevel.tracking_points
					.SubLevelTrackingPointSavedData.getOrLoad(level);
				var preserved = new java.util.ArrayList<Pair<
					java.util.UUID, dev.ryanhcode.sable.sublevel.tracking_points.TrackingPoint>>();
				// Tracking points inside the box whose block is not part of this cluster are saved
				// here and written back after assembly.
				for (var entry : tracking.getAllTrackingPoints(plotBox)) {
					var p = entry.value().point();
					if (!cluster.blocks().containsKey(BlockPos.containing(p.x(), p.y(), p.z())))
						preserved.add(entry);
				}
				ServerSubLevel body = SubLevelAssemblyHelper.assembleBlocks(
					level, nativeAnchor, positions, plotBox);
				if (!live(body)) return skipped(cluster, "API did not return a live body");
				// Each source maps to anchor + (source - nativeAnchor). For example, with
				// nativeAnchor (10,64,10), anchor (0,100,0) and source (11,64,10), the target is
				// (1,100,0).
				BlockPos anchor = body.getPlot().getCenterBlock();
				// Map source positions into the new body's plot.
				var committedBlocks = new java.util.LinkedHashMap<BlockPos, BlockState>();
				sources.forEach((source, state) -> committedBlocks.put(
					anchor.offset(source.subtract(nativeAnchor)), state));
				// The body now exists; later failures return this fragment instead of rethrowing.
				created = new Created(body.getUniqueId(), Map.copyOf(committedBlocks),
					cluster.mobility(), false);
				// Saved tracking points are restored by id after assembly.
				for (var pair : preserved)
					tracking.setTrackingPoint(pair.key(), pair.value());
				// Keep only blocks that arrived at their destination and left their source.
				var mapped = new java.util.LinkedHashMap<BlockPos, BlockState>();
				for (var entry : sources.entrySet()) {
					// A block is kept only if the target holds exactly the expected state and the
					// source position is now air.
					BlockPos target = anchor.offset(entry.getKey().subtract(nativeAnchor));
					if (level.getBlockState(target) == entry.getValue()
							&& level.getBlockState(entry.getKey()).isAir())
						mapped.put(target, entry.getValue());
				}
				// Thrown after commit, so the catch below returns the earlier Created holding
				// every planned block instead of rethrowing.
				if (mapped.isEmpty())
					throw new IllegalStateException(
						"Native assembly committed but destination validation found no blocks: " + body.getUniqueId());
				// Replaces the unchecked mapping with only the verified blocks.
				created = new Created(body.getUniqueId(), Map.copyOf(mapped),
					cluster.mobility(), false);
				tires.forEach((p, tire) -> OffroadWheelCompat.restoreTire(
					level.getBlockEntity(anchor.offset(p.subtract(nativeAnchor))), tire));
				// Tread and track separation run only for mobility clusters, and only once blocks
				// are confirmed moved.
				if (cluster.mobility()) {
					breakTreads.run();
					BitsTracksCookoffCompat.separated(
						level, previous, mapped.keySet(), nativeAnchor, anchor);
					TracksCookoffCompat.separated(level, previous, mapped.keySet());
				}
				// Without physics registration the blocks are kept but no velocity is applied.
				RigidBodyHandle handle = RigidBodyHandle.of(body);
				// A missing handle or runtime id -1 means the body has no physics registration;
				// the blocks are kept and impulseApplied stays false.
				if (handle == null || body.getRuntimeId() == -1) {
					CreateArmoredConstructs.LOGGER.error(
						"[cookoff] independent debris {} created but physics registration is missing; blocks retained",
						body.getUniqueId());
					return new Created(body.getUniqueId(), Map.copyOf(mapped), cluster.mobility(), false);
				}
				// Desired velocity is the inherited velocity plus the cluster's delta, clamped.
				// For example, inherited (3,0,0) plus delta (4,0,0) with a cap of 5 is scaled down
				// to (5,0,0).
				Vec3 desired = CookoffFlowMath.limit(inherited.add(cluster.deltaVelocity()),
					c.maximumDebrisLinearSpeed.get());
				var old = handle.getLinearVelocity(new org.joml.Vector3d());
				var oldAngular = handle.getAngularVelocity();
				// The current spin is clamped to the angular cap, and only the differences from
				// the old values are added, so the body ends at the desired and clamped
				// velocities.
				Vec3 angular = CookoffFlowMath.limit(new Vec3(oldAngular.x(), oldAngular.y(), oldAngular.z()),
					c.maximumDebrisAngularSpeed.get());
				if (live(body)) {
					var pipeline = SubLevelContainer.getContainer(level).physicsSystem().getPipeline();
					pipeline.addLinearAndAngularVelocity(body,
						new org.joml.Vector3d(desired.x - old.x(), desired.y - old.y(), desired.z - old.z()),
						new org.joml.Vector3d(angular.x - oldAngular.x(),
							angular.y - oldAngular.y(), angular.z - oldAngular.z()));
					// Both the new body and the parent are woken so the changed velocity and lost
					// blocks take effect.
					pipeline.wakeUp(body);
					if (live(captured)) pipeline.wakeUp((ServerSubLevel) captured);
				}
				if (c.structuralDebug.get())
					CreateArmoredConstructs.LOGGER.info("[cookoff] debris id={} parent={} nativeCenter={} worldCenter={} childWorldCenter={} blocks={} mass={} exposure={} delta(m/s)={} final(m/s)={} spin(rad/s)={} actualVelocity={}",
						body.getUniqueId(), cluster.parent(), cluster.center(),
						captured == null ? cluster.center() : SableBridge.localToWorld(captured, cluster.center()),
						SableBridge.localToWorld(body, Vec3.atCenterOf(anchor)),
						mapped.size(), cluster.mass(), cluster.exposure(), cluster.deltaVelocity(), desired, angular,
						handle.getLinearVelocity(new org.joml.Vector3d()));
				// The only return with impulseApplied set to true.
				return new Created(body.getUniqueId(), Map.copyOf(mapped), cluster.mobility(), true);
			} catch (RuntimeException | LinkageError runtime) {
				// Before commit the error is rethrown, and the outer assemble logs it and returns
				// null; after commit the fragment is returned without rollback.
				if (created == null) throw runtime;
				CreateArmoredConstructs.LOGGER.error(
					"[cookoff] native transfer committed body={}; retaining fragment accounting after post-processing failure; no reassembly/rollback",
					created.id(), runtime);
				return created;
			} finally {
				// Undo actions run newest first, so later restorations are undone before earlier
				// ones.
				for (int n = undo.size() - 1; n >= 0; --n) {
					try { undo.get(n).run(); }
					catch (RuntimeException | LinkageError runtime) {
						// A cleanup failure propagates only before commit; once a body exists it
						// is logged and the fragment stays with Sable.
						if (created == null) throw runtime;
						CreateArmoredConstructs.LOGGER.error(
							"[cookoff] wheel cleanup failed after committed body={}; fragment remains owned by Sable",
							created.id(), runtime);
					}
				}
			}
		}
	}
}
