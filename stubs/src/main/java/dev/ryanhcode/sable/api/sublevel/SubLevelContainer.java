// Stand-in for Sable's SubLevelContainer (not the real class): per-level registry of sub-levels, their plots and observers.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

public abstract class SubLevelContainer<T extends SubLevel> {
    private static final Map<Level, SubLevelContainer<?>> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    protected final Level level;
    protected final Map<UUID, T> subLevels = new LinkedHashMap<>();
    protected final List<LevelPlot> plots = new ArrayList<>();
    protected final List<SubLevelObserver> observers = new CopyOnWriteArrayList<>();

    protected SubLevelContainer(Level level) {
        this.level = level;
    }

    /** The container of a level (server levels get one on first use); null for a level without one. */
    public static SubLevelContainer<?> getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        return level == null ? null : CONTAINERS.get(level);
    }

    /** The server level's container; a new one is announced with ForgeSableSubLevelContainerReadyEvent. */
    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        if (level == null) return null;
        ServerSubLevelContainer created;
        synchronized (CONTAINERS) {
            SubLevelContainer<?> existing = CONTAINERS.get(level);
            if (existing instanceof ServerSubLevelContainer server) return server;
            created = new ServerSubLevelContainer(level);
            CONTAINERS.put(level, created);
        }
        NeoForge.EVENT_BUS.post(new ForgeSableSubLevelContainerReadyEvent(level, created));
        return created;
    }

    /** Installs a container for a level (used by hosts and for client levels). */
    public static void setContainer(Level level, SubLevelContainer<?> container) {
        if (container == null) CONTAINERS.remove(level);
        else CONTAINERS.put(level, container);
    }

    public Level getLevel() {
        return level;
    }

    public List<T> getAllSubLevels() {
        return new ArrayList<>(subLevels.values());
    }

    public T getSubLevel(UUID id) {
        return id == null ? null : subLevels.get(id);
    }

    /** The plot holding the given chunk, or null. */
    public LevelPlot getPlot(int chunkX, int chunkZ) {
        for (LevelPlot plot : plots) {
            if (plot.containsChunk(chunkX, chunkZ)) return plot;
        }
        return null;
    }

    /** A fresh plot (index after the existing ones) centred at height {@code centerY}. */
    public LevelPlot allocatePlot(int centerY) {
        LevelPlot plot = new LevelPlot(level, plots.size(), centerY);
        plots.add(plot);
        return plot;
    }

    public void addObserver(SubLevelObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(SubLevelObserver observer) {
        observers.remove(observer);
    }

    public void addSubLevel(T subLevel) {
        subLevels.put(subLevel.getUniqueId(), subLevel);
        for (SubLevelObserver observer : observers) observer.onSubLevelAdded(subLevel);
    }

    /** Marks the sub-level removed, drops it and tells the observers. */
    public void removeSubLevel(T subLevel, SubLevelRemovalReason reason) {
        if (subLevels.remove(subLevel.getUniqueId()) == null) return;
        subLevel.markRemoved();
        for (SubLevelObserver observer : observers) observer.onSubLevelRemoved(subLevel, reason);
    }
}
