// Stand-in for Catnip's Outliner (not the real class): keeps the outlines it is asked to show, by
// key, so callers and tests can read them back; entries expire after a few ticks unless shown again.
package net.createmod.catnip.outliner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();

    private final Map<Object, OutlineEntry> outlines = Collections.synchronizedMap(new HashMap<>());

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        OutlineEntry entry = outlines.get(slot);
        if (entry == null || !(entry.outline instanceof LineOutline)) {
            entry = new OutlineEntry(new LineOutline());
            outlines.put(slot, entry);
        }
        entry.ticksTillRemoval = 1;
        ((LineOutline) entry.outline).set(start, end);
        return entry.outline.getParams();
    }

    public OutlineParams showAABB(Object slot, AABB bb, int ttl) {
        OutlineEntry entry = outlines.get(slot);
        if (entry == null || !(entry.outline instanceof AABBOutline)) {
            entry = new OutlineEntry(new AABBOutline(bb));
            outlines.put(slot, entry);
        }
        entry.ticksTillRemoval = ttl;
        ((AABBOutline) entry.outline).setBounds(bb);
        return entry.outline.getParams();
    }

    public OutlineParams showAABB(Object slot, AABB bb) {
        return showAABB(slot, bb, 1);
    }

    public OutlineParams chaseAABB(Object slot, AABB bb) {
        OutlineEntry entry = outlines.get(slot);
        if (entry == null || !(entry.outline instanceof ChasingAABBOutline)) {
            entry = new OutlineEntry(new ChasingAABBOutline(bb));
            outlines.put(slot, entry);
        }
        entry.ticksTillRemoval = 1;
        ((ChasingAABBOutline) entry.outline).target(bb);
        return entry.outline.getParams();
    }

    public void keep(Object slot) {
        OutlineEntry entry = outlines.get(slot);
        if (entry != null) entry.ticksTillRemoval = 1;
    }

    public void remove(Object slot) {
        outlines.remove(slot);
    }

    public Optional<OutlineParams> edit(Object slot) {
        keep(slot);
        OutlineEntry entry = outlines.get(slot);
        return entry == null ? Optional.empty() : Optional.of(entry.outline.getParams());
    }

    public Map<Object, OutlineEntry> getOutlines() {
        return Collections.unmodifiableMap(outlines);
    }

    public void clear() {
        outlines.clear();
    }

    public void tickOutlines() {
        synchronized (outlines) {
            Iterator<OutlineEntry> it = outlines.values().iterator();
            while (it.hasNext()) {
                OutlineEntry entry = it.next();
                entry.tick();
                if (!entry.isAlive()) it.remove();
            }
        }
    }

    public static class OutlineEntry {
        private final Outline outline;
        private int ticksTillRemoval = 1;

        public OutlineEntry(Outline outline) {
            this.outline = outline;
        }

        public Outline getOutline() { return outline; }
        public int getTicksTillRemoval() { return ticksTillRemoval; }
        /**
         * An entry here counts as dead as soon as its countdown drops below zero, so it is dropped
         * on that tick; in Catnip the entry stays alive for several more ticks below zero while
         * the outline fades out.
         */
        public boolean isAlive() { return ticksTillRemoval >= 0; }

        public void tick() {
            ticksTillRemoval--;
            outline.tick();
        }
    }
}
