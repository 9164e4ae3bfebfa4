/*
 * Reduces air drag on moving physics bodies whose first-struck hull blocks carry the aluminum or
 * titanium hull tags. When a body's blocks change, changed queues it. Each server tick, tick
 * ray-marches inward from all six faces of its plot bounds within a read budget, recording per
 * face how many rays struck a block and how many of those were aluminum or titanium. apply then
 * turns the faces the motion points into a reduction, and applies an impulse that returns that
 * share of the drag. State sits in static maps weakly keyed by level and body; changed and unload
 * hop to the server thread before touching them, and tag reloads, level unloads and server stops
 * invalidate or clear it.
 */
package com.lordavan.create_armored_constructs.compat.sable;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Vector3d;

@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME)
public final class ArmorAirDrag {
    /**
     * Tagged blocks get material codes 2 and 3. Air is 0 and any other block is 1, the same
     * encoding used in material and in tick.
     */
    private static final TagKey<Block> ALUMINUM = tag("hull_aluminum");
    private static final TagKey<Block> TITANIUM = tag("hull_titanium");
    /**
     * At most this many samples per axis, so each face casts up to 8 × 8 = 64 rays.
     */
    private static final int GRID = 8;
    /**
     * A body spanning more than this many blocks on any axis is not scanned; its Scan is marked
     * failed.
     */
    private static final int MAX_SPAN = 512;
    /**
     * Block reads allowed per tick across all pending bodies. Popping a dead, unknown or finished
     * entry also costs one.
     */
    private static final int READS_PER_TICK = 8192;
    /**
     * Caps the reads in one visit to a body before it goes to the back of the queue, so one large
     * body doesn't hold up the others.
     */
    private static final int SLICE = 128;
    /**
     * Weak keys let unloaded levels and discarded bodies drop out without explicit removal.
     */
    private static final Map<ServerLevel, Map<ServerSubLevel, Surface>> SURFACES = new WeakHashMap<>();
    /**
     * FIFO of bodies awaiting a scan. Surface.queued keeps a live body from being added twice.
     */
    private static final ArrayDeque<WeakReference<ServerSubLevel>> PENDING = new ArrayDeque<>();

    private ArmorAirDrag() {
    }

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("arcon", path));
    }

    /**
     * Marks a body's surface stale. Calls from another thread re-post themselves to the server
     * through a weak reference, so a body dropped in the meantime is skipped. Clearing scan, ready
     * and airTick forces a new scan and a new fluid check. A body already queued isn't added
     * again; an in-progress scan restarts from scratch because tick builds a new Scan whenever
     * scan is null.
     */
    public static void changed(ServerSubLevel body) {
        if (!body.getLevel().getServer().isSameThread()) {
            WeakReference<ServerSubLevel> reference = new WeakReference<>(body);
            body.getLevel().getServer().execute(() -> {
                ServerSubLevel current = reference.get();
                if (current != null) changed(current);
            });
            return;
        }
        if (body.isRemoved()) return;
        Surface surface = SURFACES.computeIfAbsent(body.getLevel(), k -> new WeakHashMap<>())
                .computeIfAbsent(body, k -> new Surface());
        surface.scan = null;
        surface.ready = false;
        surface.airTick = Long.MIN_VALUE;
        if (!surface.queued) {
            surface.queued = true;
            PENDING.addLast(new WeakReference<>(body));
        }
    }

    /**
     * Only changes that move a block between air, untagged solid, aluminum and titanium trigger a
     * rescan. Swapping one untagged solid block for another (both 1) does nothing.
     */
    public static void changed(ServerSubLevel body, BlockState oldState, BlockState newState) {
        if (material(oldState) != material(newState)) changed(body);
    }

    private static int material(BlockState state) {
        // Aluminum is tested before titanium, so a block in both tags counts as aluminum.
        return state.isAir() ? 0 : state.is(ALUMINUM) ? 2 : state.is(TITANIUM) ? 3 : 1;
    }

    /**
     * Drops the surface. Any queue entry left for the body is discarded in tick once its surface
     * is missing.
     */
    public static void removed(ServerSubLevel body) {
        Map<ServerSubLevel, Surface> surfaces = SURFACES.get(body.getLevel());
        if (surfaces != null) surfaces.remove(body);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        int budget = READS_PER_TICK;
        // Each pass pops one entry, and every branch spends at least one unit of budget, so the
        // loop ends even when only dead references remain.
        while (budget > 0 && !PENDING.isEmpty()) {
            WeakReference<ServerSubLevel> reference = PENDING.removeFirst();
            ServerSubLevel body = reference.get();
            if (body == null) {
                budget--;
                continue;
            }
            Map<ServerSubLevel, Surface> surfaces = SURFACES.get(body.getLevel());
            Surface surface = surfaces == null ? null : surfaces.get(body);
            if (surface == null) {
                budget--;
                continue;
            }
            if (body.isRemoved()) {
                surfaces.remove(body);
                budget--;
                continue;
            }

            // Bounds are read only when a scan starts, and Scan clones them.
            if (surface.scan == null) {
                BoundingBox3ic bounds = body.getPlot().getBoundingBox();
                surface.scan = new Scan(
                        new int[] { bounds.minX(), bounds.minY(), bounds.minZ() },
                        new int[] { bounds.maxX(), bounds.maxY(), bounds.maxZ() });
            }
            Scan scan = surface.scan;
            // With 100 budget left, this visit reads at most 100 blocks instead of 128.
            int slice = Math.min(SLICE, budget);
            for (int n = 0; n < slice && !scan.done(); n++, budget--) {
                BlockPos pos = scan.position();
                LevelChunk chunk = body.getLevel().getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
                // An unloaded chunk ends the scan as failed. With queued cleared and ready false,
                // the body is not retried until changed runs again.
                if (chunk == null) {
                    scan.failed = true;
                    break;
                }
                BlockState state = chunk.getBlockState(pos);
                scan.accept(state.isAir() ? 0 : state.is(ALUMINUM) ? 2 : state.is(TITANIUM) ? 3 : 1);
            }
            if (scan.done()) {
                surface.queued = false;
                surface.ready = !scan.failed;
            } else {
                // An unfinished scan goes to the back of the queue and resumes at its saved face,
                // ray and depth.
                PENDING.addLast(reference);
            }
            // The visit itself costs one unit, which also charges for a scan that was already done
            // on arrival.
            budget--;
        }
    }

    /**
     * Restores part of the drag for every ready, armored, moving body of the level that is wholly
     * outside fluid. It does nothing for a level with no surfaces, a non-finite or non-positive
     * drag or timestep, a disabled config, or both reductions at zero.
     */
    public static void apply(ServerLevel level, PhysicsPipeline pipeline, double nativeDrag, double dt) {
        Map<ServerSubLevel, Surface> surfaces = SURFACES.get(level);
        if (surfaces == null || !Double.isFinite(nativeDrag) || nativeDrag <= 0 || !Double.isFinite(dt) || dt <= 0) {
            return;
        }
        ArconServerConfig.ArmorAerodynamicsCategory config = ArconConfigs.server().armorAerodynamics;
        double aluminum = config.aluminumDragReduction.get();
        double titanium = config.titaniumDragReduction.get();
        if (!config.enabled.get() || aluminum == 0 && titanium == 0) return;

        Vector3d velocity = new Vector3d();
        Vector3d local = new Vector3d();
        Vector3d zeroTorque = new Vector3d();
        for (var entry : surfaces.entrySet()) {
            ServerSubLevel body = entry.getKey();
            Surface surface = entry.getValue();
            // ready is set only when a scan finishes and is cleared together with scan, so
            // surface.scan is non-null here.
            if (body == null || body.isRemoved() || body.getRuntimeId() == -1 || !surface.ready || !surface.scan.hasArmor()) {
                continue;
            }
            double mass = body.getMassTracker().getMass();
            if (!Double.isFinite(mass) || mass <= 0) continue;
            pipeline.getLinearVelocity(body, velocity);
            if (!velocity.isFinite() || velocity.lengthSquared() < 1.0e-12) continue;
            // The fluid check runs at most once per game tick per body. changed sets airTick to
            // Long.MIN_VALUE to force a recheck.
            if (surface.airTick != level.getGameTime()) {
                surface.airTick = level.getGameTime();
                surface.inAir = inAir(body, surface.scan);
            }
            if (!surface.inAir) continue;
            // Velocity is taken into body space so that its x, y and z line up with the scan's
            // axis-aligned plot faces.
            body.logicalPose().orientation().transformInverse(velocity, local);
            double reduction = surface.scan.reduction(local.x, local.y, local.z, aluminum, titanium);
            double fraction = compensation(nativeDrag, dt, reduction);
            // The impulse is the body-frame velocity times mass times fraction. It is skipped when
            // that product is not finite.
            if (fraction > 0 && local.mul(mass * fraction).isFinite()) {
                pipeline.applyLinearAndAngularImpulse(body, local, zeroTorque, false);
            }
        }
    }

    /**
     * Tests nine points of the plot box, each at a block centre: the box centre (sample -1) and
     * the eight corners, where bit n of sample picks min or max on axis n. Sample 5 (binary 101),
     * for example, takes max x, min y and max z. Each point is moved to world space, and an
     * unloaded chunk or any fluid at a point means not in air.
     */
    private static boolean inAir(ServerSubLevel body, Scan scan) {
        ServerLevel level = body.getLevel();
        for (int sample = -1; sample < 8; sample++) {
            Vector3d p = new Vector3d();
            for (int axis = 0; axis < 3; axis++) {
                p.setComponent(axis, sample < 0 ? ((double) scan.min[axis] + scan.max[axis] + 1) * .5
                        : (sample & 1 << axis) == 0 ? scan.min[axis] + .5 : scan.max[axis] + .5);
            }
            body.logicalPose().transformPosition(p);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            if (chunk == null || !chunk.getFluidState(pos).isEmpty()) return false;
        }
        return true;
    }

    /**
     * The reduction is capped at 0.5. With k = drag·dt, the result equals (1 + k)/(1 + k(1 − r)) −
     * 1, the ratio of velocity after 1/(1 + k(1 − r)) damping to velocity after 1/(1 + k) damping,
     * minus one. For drag 0.1, dt 0.05 and reduction 0.3: k = 0.005, and 0.0015 / 1.0035 ≈
     * 0.0014948.
     */
    static double compensation(double drag, double dt, double reduction) {
        if (!Double.isFinite(drag) || !Double.isFinite(dt) || !Double.isFinite(reduction)
                || drag <= 0 || dt <= 0 || reduction <= 0) {
            return 0;
        }
        double r = Math.min(0.5, reduction);
        return drag * dt * r / (1 + drag * dt * (1 - r));
    }

    @SubscribeEvent
    public static void tags(TagsUpdatedEvent event) {
        // Only a server data load triggers a rescan. Every known body is then marked changed on
        // the server thread, so the new hull tag contents are read.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            server.execute(() -> SURFACES.values().forEach(map -> map.keySet().forEach(ArmorAirDrag::changed)));
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // When the unload arrives on another thread, removal is posted to the server thread,
            // so this handler changes the map only from the server thread.
            if (!level.getServer().isSameThread()) {
                level.getServer().execute(() -> SURFACES.remove(level));
            } else {
                SURFACES.remove(level);
            }
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        SURFACES.clear();
        PENDING.clear();
    }

    /**
     * Per-body state. queued means a PENDING entry exists, ready means the last scan finished
     * without failing, and inAir caches the fluid check for game tick airTick.
     */
    private static final class Surface {
        Scan scan;
        boolean queued;
        boolean ready;
        boolean inAir;
        long airTick = Long.MIN_VALUE;
    }

    /**
     * Incremental ray march over the six faces of the box min..max. Face f walks along axis f/2:
     * even faces start at max and step down, odd faces start at min and step up. Rays sit on a
     * grid of samples of the other two axes, and each stops at its first non-air block or after
     * crossing the whole span. hits counts rays that struck a block on each face; aluminum and
     * titanium count rays whose first block had that tag.
     */
    static final class Scan {
        final int[] min;
        final int[] max;
        final int[][] samples = new int[3][];
        final int[] hits = new int[6];
        final int[] aluminum = new int[6];
        final int[] titanium = new int[6];
        int face;
        int ray;
        int depth;
        boolean failed;

        /**
         * Places up to GRID samples per axis at the centres of equal bands. For min 0 and span 20,
         * the offsets (n + 0.5)·20/8, truncated, are 1, 3, 6, 8, 11, 13, 16 and 18. A span under 8
         * gets one sample per block. The span is computed in long so a huge gap can't overflow
         * int. An empty or oversized span marks the scan failed and leaves later axes unsampled;
         * done() is then already true, so position and accept are never called.
         */
        Scan(int[] min, int[] max) {
            this.min = min.clone();
            this.max = max.clone();
            for (int axis = 0; axis < 3; axis++) {
                long span = (long) max[axis] - min[axis] + 1;
                if (span <= 0 || span > MAX_SPAN) {
                    failed = true;
                    return;
                }
                int count = Math.min(GRID, (int) span);
                samples[axis] = new int[count];
                for (int n = 0; n < count; n++) {
                    samples[axis][n] = min[axis] + (int) ((n + 0.5) * span / count);
                }
            }
        }

        boolean done() {
            return failed || face == 6;
        }

        boolean hasArmor() {
            for (int f = 0; f < 6; f++) {
                if (aluminum[f] > 0 || titanium[f] > 0) return true;
            }
            return false;
        }

        /**
         * The ray index splits across the two cross axes: ray % length(a) picks a, and ray /
         * length(a) picks b. On face 2 (y from max) with 8 samples on both z and x, ray 10 is z
         * sample 2 and x sample 1, at y = max − depth.
         */
        BlockPos position() {
            int axis = face / 2;
            int a = (axis + 1) % 3;
            int b = (axis + 2) % 3;
            int[] p = new int[3];
            p[axis] = (face & 1) == 0 ? max[axis] - depth : min[axis] + depth;
            p[a] = samples[a][ray % samples[a].length];
            p[b] = samples[b][ray / samples[a].length];
            return new BlockPos(p[0], p[1], p[2]);
        }

        void accept(int material) {
            if (material != 0) {
                hits[face]++;
                if (material == 2) aluminum[face]++;
                if (material == 3) titanium[face]++;
            }
            // Air moves the ray one block deeper while depth stays within max − min. With min 0
            // and max 2, air at depths 0, 1 and 2 pushes depth to 3 and ends the ray with no hit;
            // a solid block ends it at once.
            if (material == 0 && ++depth <= max[face / 2] - min[face / 2]) return;
            depth = 0;
            int axis = face / 2;
            // After a face's last ray the scan moves to the next face; face 6 means done.
            if (++ray == samples[(axis + 1) % 3].length * samples[(axis + 2) % 3].length) {
                face++;
                ray = 0;
            }
        }

        /**
         * Blends the armor share of the three faces the velocity points into. A non-negative
         * component picks the even, max-side face; a negative one picks the odd face. Each face is
         * weighted by its squared velocity component times a projected area, taken as the box face
         * area times the fraction of rays that hit. With velocity (2, 0, 0), 32 of 64 rays hitting
         * on face 0, 16 of them aluminum and a reduction of 0.4, the result is 16·0.4/32 = 0.2.
         */
        double reduction(double x, double y, double z, double aluminumReduction, double titaniumReduction) {
            if (!done() || failed) return 0;
            double sum = 0;
            double weight = 0;
            double[] v = { x, y, z };
            for (int axis = 0; axis < 3; axis++) {
                int f = axis * 2 + (v[axis] < 0 ? 1 : 0);
                int a = (axis + 1) % 3;
                int b = (axis + 2) % 3;
                double projectedArea = (max[a] - min[a] + 1.0) * (max[b] - min[b] + 1.0)
                        * hits[f] / (samples[a].length * samples[b].length);
                double w = v[axis] * v[axis] * projectedArea;
                if (hits[f] > 0) {
                    sum += w * (aluminum[f] * aluminumReduction + titanium[f] * titaniumReduction) / hits[f];
                }
                weight += w;
            }
            return weight > 0 ? sum / weight : 0;
        }
    }
}
