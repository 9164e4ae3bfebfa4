// Stand-in for Minecraft's AdvancementProgress (not the real class): which criteria of an advancement are done.
package net.minecraft.advancements;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancementProgress implements Comparable<AdvancementProgress> {
    private final Map<String, Instant> done = new LinkedHashMap<>();
    private AdvancementRequirements requirements = AdvancementRequirements.EMPTY;

    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        done.keySet().retainAll(requirements.names());
    }

    public boolean isDone() { return requirements.test(done::containsKey); }
    public boolean hasProgress() { return !done.isEmpty(); }

    public boolean grantProgress(String criterion) {
        if (!requirements.names().contains(criterion) || done.containsKey(criterion)) return false;
        done.put(criterion, Instant.now());
        return true;
    }

    public boolean revokeProgress(String criterion) { return done.remove(criterion) != null; }

    public boolean isCriterionDone(String criterion) { return done.containsKey(criterion); }

    public Iterable<String> getRemainingCriteria() {
        return requirements.names().stream().filter(c -> !done.containsKey(c)).toList();
    }

    public Iterable<String> getCompletedCriteria() { return java.util.List.copyOf(done.keySet()); }

    public float getPercent() {
        return requirements.isEmpty() ? 0.0F : (float) requirements.count(done::containsKey) / requirements.size();
    }

    /**
     * Orders by the fraction of requirements met here; Minecraft orders progress by the date of
     * its first completed criterion.
     */
    @Override public int compareTo(AdvancementProgress o) { return Float.compare(getPercent(), o.getPercent()); }
    @Override public String toString() { return "AdvancementProgress{done=" + done.keySet() + ", requirements=" + requirements + "}"; }
}
