// Stand-in for Minecraft's PlayerAdvancements (not the real class): remembers the criteria awarded to a player.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> awarded = new HashMap<>();

    /** Listens on each criterion's trigger of every advancement, as the game does when a player joins. */
    public void reload(ServerAdvancementManager manager) {
        for (AdvancementHolder holder : manager.getAllAdvancements()) {
            holder.value().criteria().forEach((name, criterion) -> listen(holder, name, criterion));
        }
    }

    private <T extends CriterionTriggerInstance> void listen(AdvancementHolder holder, String name, Criterion<T> criterion) {
        criterion.trigger().addPlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), holder, name));
    }

    /** Records the criterion; true when it was not awarded before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return awarded.computeIfAbsent(advancement.id(), id -> new LinkedHashSet<>()).add(criterion);
    }

    public boolean revoke(AdvancementHolder advancement, String criterion) {
        Set<String> set = awarded.get(advancement.id());
        return set != null && set.remove(criterion);
    }

    public boolean hasAwarded(AdvancementHolder advancement, String criterion) {
        Set<String> set = awarded.get(advancement.id());
        return set != null && set.contains(criterion);
    }

    public Set<String> getAwardedCriteria(ResourceLocation advancement) { return awarded.getOrDefault(advancement, Set.of()); }
}
