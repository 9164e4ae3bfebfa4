/*
 * Carries the planner's result: the debris clusters to detach, the visited and eligible counts
 * passed through, and diagnostic counters. The cluster list is copied on construction, and each
 * cluster's block map is frozen into an insertion-ordered snapshot, so a plan cannot change after
 * it is built.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.google.common.collect.ForwardingMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public record DetachmentPlan(List<Cluster> clusters, int visited, int eligible, Diagnostics diagnostics) {
    /** Unmodifiable copy of a cluster's blocks keyed by immutable positions. */
    private static final class BlockSnapshot extends ForwardingMap<BlockPos,BlockState> {
        private final Map<BlockPos,BlockState> snapshot;
        /**
         * Keys are converted with immutable() so that a mutable position handed in cannot alter
         * the snapshot afterwards; the source's insertion order is kept.
         */
        private BlockSnapshot(Map<BlockPos,BlockState> source) { LinkedHashMap<BlockPos,BlockState> copy = LinkedHashMap.newLinkedHashMap(source.size()); source.forEach((p,s)->copy.put(p.immutable(),s)); snapshot = Collections.unmodifiableMap(copy); }
        @Override protected Map<BlockPos,BlockState> delegate() { return snapshot; }
        /**
         * The default Map methods below are routed straight to the unmodifiable map, so every
         * mutator throws UnsupportedOperationException from that map itself.
         */
        @Override public void forEach(BiConsumer<? super BlockPos,? super BlockState> action) { snapshot.forEach(action); }
        @Override public BlockState putIfAbsent(BlockPos key, BlockState value) { return snapshot.putIfAbsent(key,value); }
        @Override public boolean remove(Object key, Object value) { return snapshot.remove(key,value); }
        @Override public boolean replace(BlockPos key, BlockState oldValue, BlockState newValue) { return snapshot.replace(key,oldValue,newValue); }
        @Override public BlockState replace(BlockPos key, BlockState value) { return snapshot.replace(key,value); }
        @Override public void replaceAll(BiFunction<? super BlockPos,? super BlockState,? extends BlockState> function) { snapshot.replaceAll(function); }
        @Override public BlockState computeIfAbsent(BlockPos key, Function<? super BlockPos,? extends BlockState> function) { return snapshot.computeIfAbsent(key,function); }
        @Override public BlockState computeIfPresent(BlockPos key, BiFunction<? super BlockPos,? super BlockState,? extends BlockState> function) { return snapshot.computeIfPresent(key,function); }
        @Override public BlockState compute(BlockPos key, BiFunction<? super BlockPos,? super BlockState,? extends BlockState> function) { return snapshot.compute(key,function); }
        @Override public BlockState merge(BlockPos key, BlockState value, BiFunction<? super BlockState,? super BlockState,? extends BlockState> remapping) { return snapshot.merge(key,value,remapping); }
    }

    /**
     * List.copyOf rejects null clusters and detaches the plan from the caller's list.
     */
    public DetachmentPlan { clusters = List.copyOf(clusters); }

    /**
     * One detachable body: its blocks with their states, centroid, launch velocity change, spin,
     * total mass, mean exposure, and whether it came from the mobility pass.
     */
    public record Cluster(UUID parent, Map<BlockPos, BlockState> blocks, Vec3 center,
            Vec3 deltaVelocity, Vec3 spin, double mass, double exposure, boolean mobility,
            boolean turret) {
        /**
         * Passing an existing cluster's blocks reuses its snapshot instead of copying again; the
         * eight-argument form sets turret to false.
         */
        public Cluster {
            // Wrap the blocks in a snapshot unless they already are one.
            if (!(blocks instanceof BlockSnapshot)) blocks=new BlockSnapshot(blocks);
        }public Cluster(UUID parent,Map<BlockPos,BlockState> blocks,Vec3 center,Vec3 deltaVelocity,Vec3 spin,double mass,double exposure,boolean mobility) { this(parent,blocks,center,deltaVelocity,spin,mass,exposure,mobility,false); }}
    /**
     * Counters describing a planning run; the structural planner fills only invoked, sourceBody,
     * accepted and oversizedComponents.
     */
    public record Diagnostics(boolean invoked, boolean sourceBody, int solids, int tagged,
            int generic, int accepted, int rejectedStrength, int rejectedExposure,
            int rejectedProtected, int rejectedCategory, int promoted, int oversizedComponents) {
        public static final Diagnostics NONE = new Diagnostics(
                false, false, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
    /**
     * A plan without diagnostics, as used for EMPTY.
     */
    public DetachmentPlan(List<Cluster> clusters, int visited, int eligible) {
        this(clusters, visited, eligible, Diagnostics.NONE);
    }
    public static final DetachmentPlan EMPTY = new DetachmentPlan(List.of(), 0, 0);
}
