// Stand-in for Minecraft's SimpleCriterionTrigger (not the real class): keeps the players' listeners and awards matching ones.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<CriterionTrigger.Listener<T>>> players = new IdentityHashMap<>();
    private final Map<UUID, Integer> triggerCounts = new ConcurrentHashMap<>();

    @Override
    public final synchronized void addPlayerListener(PlayerAdvancements advancements, CriterionTrigger.Listener<T> listener) {
        players.computeIfAbsent(advancements, a -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public final synchronized void removePlayerListener(PlayerAdvancements advancements, CriterionTrigger.Listener<T> listener) {
        Set<CriterionTrigger.Listener<T>> set = players.get(advancements);
        if (set != null) {
            set.remove(listener);
            if (set.isEmpty()) players.remove(advancements);
        }
    }

    @Override
    public final synchronized void removePlayerListeners(PlayerAdvancements advancements) { players.remove(advancements); }

    /** Runs every listener of the player whose instance passes the test (and whose player predicate matches). */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        // Counted before the listener lookup, so calls for a player with no listeners count too;
        // Minecraft's class keeps no such count.
        triggerCounts.merge(player.getUUID(), 1, Integer::sum);
        PlayerAdvancements advancements = player.getAdvancements();
        List<CriterionTrigger.Listener<T>> matching = new ArrayList<>();
        synchronized (this) {
            Set<CriterionTrigger.Listener<T>> set = players.get(advancements);
            if (set == null) return;
            for (CriterionTrigger.Listener<T> l : set) {
                T instance = l.trigger();
                // ContextAwarePredicate.matches always returns true in these stubs, so unlike
                // Minecraft, which checks player conditions against a loot context, only test can
                // drop a listener here.
                if (test.test(instance) && instance.player().map(p -> p.matches(player)).orElse(true)) matching.add(l);
            }
        }
        for (CriterionTrigger.Listener<T> l : matching) l.run(advancements);
    }

    /** Stand-in helper: how often trigger ran for the player. */
    public int getTriggerCount(ServerPlayer player) { return triggerCounts.getOrDefault(player.getUUID(), 0); }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
