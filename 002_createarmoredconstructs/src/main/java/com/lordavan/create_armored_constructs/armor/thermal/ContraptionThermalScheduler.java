/*
 * Shares server ticks between contraption thermal data and per-level thermal systems. It keeps one
 * frame per server, holding weakly referenced entity entries in a round-robin queue. An entity
 * only ticks on server ticks when register was called for it, because each entry stores the tick
 * count of its last registration. Level order rotates through levelCursor, and entity processing
 * stops early when the level's work budget runs out.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ContraptionThermalScheduler {
    /**
     * Keyed weakly; stopped also removes a server's frame explicitly.
     */
    private static final Map<MinecraftServer, Frame> SERVERS = new WeakHashMap<>();

    private static final class Entry {
        final WeakReference<AbstractContraptionEntity> entity;
        int seen;
        Entry(AbstractContraptionEntity entity) { this.entity = new WeakReference<>(entity); }
    }

    private static final class Frame {
        /**
         * Maps each entity to its single entry so repeated registration never queues it twice.
         */
        final WeakHashMap<AbstractContraptionEntity, Entry> registered = new WeakHashMap<>();
        final ArrayDeque<Entry> queue = new ArrayDeque<>();
        int levelCursor;
    }

    private ContraptionThermalScheduler() {}

    public static void register(AbstractContraptionEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        Frame frame = SERVERS.computeIfAbsent(level.getServer(), ignored -> new Frame());
        Entry entry = frame.registered.get(entity);
        if (entry == null) {
                entry = new Entry(entity);
                frame.registered.put(entity, entry);
                frame.queue.addLast(entry);
        }
        // Refreshing seen every call is what marks the entity as wanting a tick on this server
        // tick.
        entry.seen = level.getServer().getTickCount();
    }

    public static void tick(MinecraftServer server) {
        Frame frame = SERVERS.computeIfAbsent(server, ignored -> new Frame());
        ArrayList<ServerLevel> levels = new ArrayList<>();
        server.getAllLevels().forEach(levels::add);
        // Alternate entity and level order each tick so neither always gets the budget first
        boolean entitiesFirst = (server.getTickCount() & 1) != 0;
        if (entitiesFirst) tickEntities(server, frame);
        for (int n = 0; n < levels.size(); n++) {
                // The starting level shifts by one each tick. For example, with 3 levels and a
                // cursor of 4 the order is 1, 2, 0.
                ServerLevel level = levels.get(Math.floorMod(frame.levelCursor + n, levels.size()));
                ExternalThermalSources.tick(level);
                ArmorThermalSystem.tick(level);
        }
        frame.levelCursor++;
        if (!entitiesFirst) tickEntities(server, frame);
    }

    private static void tickEntities(MinecraftServer server, Frame frame) {
        // Each entry is visited at most once per call.
        int turns = frame.queue.size();
        while (turns-- > 0 && !frame.queue.isEmpty()) {
                Entry entry = frame.queue.removeFirst();
                AbstractContraptionEntity entity = entry.entity.get();
                if (entity == null || entity.isRemoved()) {
                        if (entity != null) frame.registered.remove(entity);
                        continue;
                }
                // The entry goes back to the tail before its tick, so it stays queued when the
                // loop breaks.
                frame.queue.addLast(entry);
                // Entities not registered on this exact tick keep their place but do no work.
                if (entry.seen != server.getTickCount()) continue;
                if (entity.getContraption() instanceof ContraptionThermalAccess access) access.arcon$thermalData().tick(entity);
                if (!ThermalWorkBudget.available((ServerLevel) entity.level())) break;
        }
        // turns only reaches -1 when every entry was visited without a break. Moving the head back
        // then gives a different entry first turn on the next tick.
        if (turns < 0 && frame.queue.size() > 1) frame.queue.addLast(frame.queue.removeFirst());
    }

    public static void unload(ServerLevel level) {
        Frame frame = SERVERS.get(level.getServer());
        if (frame == null) return;
        // Drops entries whose entity has been collected or belongs to the unloading level.
        frame.queue.removeIf(entry -> {
                AbstractContraptionEntity entity = entry.entity.get();
                if (entity != null && entity.level() != level) return false;
                if (entity != null) frame.registered.remove(entity);
                return true;
        });
    }

    public static void stopped(MinecraftServer server) { SERVERS.remove(server); }
}
