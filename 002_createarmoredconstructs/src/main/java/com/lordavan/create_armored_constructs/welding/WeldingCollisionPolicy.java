/*
 * Turns physics collision of welded sub-levels on and off and keeps the physics pipeline's
 * chunk-section colliders in step with block changes. Section events feed a per-level, per-body
 * ColliderSectionIndex. A live edit puts the body's id in a per-level set, which turns its
 * collision off. refreshPhysicsCollision compares that flag and the index's dirty set with the
 * last applied state. It removes or re-adds sections through the PhysicsPipeline only when
 * something differs. Both maps are keyed weakly by level, emptied by clearLevel and pruned as
 * bodies are forgotten.
 */
package com.lordavan.create_armored_constructs.welding;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class WeldingCollisionPolicy {

    /**
     * Ids per level whose collision is suspended; a level missing from the map means no body there
     * is being edited.
     */
    private static final Map<ServerLevel, Set<UUID>> LIVE_EDITING = new WeakHashMap<>();

    private static final Map<ServerLevel, Map<UUID, ColliderSectionIndex>> COLLIDERS = new WeakHashMap<>();

    private static ColliderSectionIndex colliders(final ServerLevel level, final UUID id) {
        return COLLIDERS.computeIfAbsent(level, c -> new HashMap<>())
                .computeIfAbsent(id, body -> new ColliderSectionIndex());
    }

    public static void sectionChanged(final ServerLevel level, final UUID id, final long key,
                                      final boolean occupied, final boolean registered) {
        colliders(level, id).section(key, occupied, registered);
    }

    public static void sectionRemoved(final ServerLevel level, final UUID id, final long key) {
        // Looks up without creating, so a removal for an untracked body leaves no empty index
        // behind; only uploaded is touched, and occupied keeps its entry.
        final Map<UUID, ColliderSectionIndex> bodies = COLLIDERS.get(level);
        if (bodies != null && bodies.containsKey(id)) {
            bodies.get(id).removed(key);
        }
    }

    public static void sectionUploaded(final ServerLevel level, final UUID id, final long key) {
        colliders(level, id).uploaded.add(key);
    }

    /**
     * Drops all state for the body, then prunes the level map once no body remains in it.
     */
    public static void forgetBody(final ServerLevel level, final UUID id) {
        final Map<UUID, ColliderSectionIndex> bodies = COLLIDERS.get(level);
        if (bodies != null) {
            bodies.remove(id);
            if (bodies.isEmpty()) {
                COLLIDERS.remove(level);
            }
        }
        clearLiveEdit(level, id);
    }

    private WeldingCollisionPolicy() {
    }

    public static boolean physicsCollisionEnabled(final ServerLevel level, final UUID subLevelId) {
        final Set<UUID> editing = LIVE_EDITING.get(level);
        return editing == null || !editing.contains(subLevelId);
    }

    public static void beginLiveEdit(final ServerLevel level, final ServerSubLevel subLevel) {
        LIVE_EDITING.computeIfAbsent(level, k -> new HashSet<>()).add(subLevel.getUniqueId());
        refreshPhysicsCollision(level, subLevel);
    }

    public static void endLiveEdit(final ServerLevel level, final ServerSubLevel subLevel) {
        clearLiveEdit(level, subLevel.getUniqueId());
        refreshPhysicsCollision(level, subLevel);
    }

    /**
     * Clears the flag without refreshing, so the pipeline's colliders are left as they are.
     */
    public static void discardLiveEdit(final ServerLevel level, final UUID subLevelId) {
        clearLiveEdit(level, subLevelId);
    }

    private static void clearLiveEdit(final ServerLevel level, final UUID subLevelId) {
        final Set<UUID> editing = LIVE_EDITING.get(level);
        if (editing == null) {
            return;
        }
        editing.remove(subLevelId);
        if (editing.isEmpty()) {
            LIVE_EDITING.remove(level);
        }
    }

    public static void refreshPhysicsCollision(final ServerLevel level, final ServerSubLevel subLevel) {
        final SubLevelPhysicsSystem physicsSystem = SubLevelPhysicsSystem.get(level);
        if (physicsSystem == null) {
            return;
        }
        final PhysicsPipeline pipeline = physicsSystem.getPipeline();
        final boolean enabled = physicsCollisionEnabled(level, subLevel.getUniqueId());
        final ColliderSectionIndex index = colliders(level, subLevel.getUniqueId());

        if (index.unchanged(enabled)) {
            return;
        }

        // On the first refresh the index cannot know what the pipeline already holds, so it
        // removes every section in the build range of every loaded chunk and records each one's
        // occupancy as dirty. With min section -4 and max 20, y runs -4..19 and idx 0..23; an idx
        // past the chunk's section count is skipped.
        if (!index.initialized) {
            for (final PlotChunkHolder holder : subLevel.getPlot().getLoadedChunks()) {
                final LevelChunk chunk = holder.getChunk();
                if (chunk == null) {
                    continue;
                }
                final ChunkPos pos = holder.getPos();
                for (int y = level.getMinSection(); y < level.getMaxSection(); y++) {
                    final int idx = y - level.getMinSection();
                    if (idx >= chunk.getSectionsCount()) {
                        continue;
                    }
                    final long key = SectionPos.asLong(pos.x, y, pos.z);
                    index.section(key, !chunk.getSection(idx).hasOnlyAir(), false);
                    pipeline.handleChunkSectionRemoval(pos.x, y, pos.z);
                }
            }
            index.uploaded.clear();
            index.initialized = true;
        }

        // Collision off: pull every uploaded section and drop pending changes. Occupancy is still
        // tracked, and re-enabling re-adds all occupied sections.
        if (!enabled) {
            for (final long key : index.uploadedSections()) {
                pipeline.handleChunkSectionRemoval(SectionPos.x(key), SectionPos.y(key), SectionPos.z(key));
            }
            index.uploaded.clear();
            index.enabled = enabled;
            index.dirty.clear();
            return;
        }

        final Map<Long, LevelChunk> loadedChunks = new HashMap<>();
        for (final PlotChunkHolder holder : subLevel.getPlot().getLoadedChunks()) {
            if (holder.getChunk() != null) {
                loadedChunks.put(holder.getPos().toLong(), holder.getChunk());
            }
        }

        // A fresh set, so the loop can remove keys from index.occupied and index.uploaded without
        // disturbing its own iteration. Since enabled starts false, the first enabled refresh
        // after initialisation also takes every occupied section.
        final Set<Long> refresh = new HashSet<>(index.dirty);
        if (!index.enabled) {
            // Collision was off before, so every occupied section has to be re-added
            refresh.addAll(index.occupied);
        }

        for (final long key : refresh) {
            final int x = SectionPos.x(key);
            final int y = SectionPos.y(key);
            final int z = SectionPos.z(key);
            // Keys whose chunk is not loaded or whose y falls outside the chunk's sections are
            // skipped, and they still leave dirty when it is cleared below.
            final LevelChunk chunk = loadedChunks.get(ChunkPos.asLong(x, z));
            final int idx = y - level.getMinSection();
            if (chunk == null || idx < 0 || idx >= chunk.getSectionsCount()) {
                continue;
            }
            // A section already uploaded is removed first, so the addition below replaces its
            // collider.
            if (index.uploaded.contains(key)) {
                pipeline.handleChunkSectionRemoval(x, y, z);
            }
            final LevelChunkSection data = chunk.getSection(idx);
            if (!data.hasOnlyAir()) {
                pipeline.handleChunkSectionAddition(data, x, y, z, true);
            } else {
                index.occupied.remove(key);
                index.uploaded.remove(key);
            }
        }
        index.enabled = enabled;
        index.dirty.clear();
    }

    /**
     * Drops every record for the level without touching the pipeline.
     */
    public static void clearLevel(final ServerLevel level) {
        LIVE_EDITING.remove(level);
        COLLIDERS.remove(level);
    }
}
