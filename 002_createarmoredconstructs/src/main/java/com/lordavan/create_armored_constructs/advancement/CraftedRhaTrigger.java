/*
 * Defines the "crafted RHA" advancement trigger, fired when a player's mechanical crafter makes
 * rolled snow hull. The crafter mixin resolves the owner and calls trigger; the criterion itself
 * has no condition beyond the optional player predicate.
 */
package com.lordavan.create_armored_constructs.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public final class CraftedRhaTrigger extends SimpleCriterionTrigger<CraftedRhaTrigger.TriggerInstance> {
    @Override public Codec<TriggerInstance> codec() { return TriggerInstance.CODEC; }

    /** Fires every instance registered for the player; only their player predicates can refuse. */
    public void trigger(ServerPlayer player) {
        this.trigger(player, instance -> true);
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player)
        implements SimpleCriterionTrigger.SimpleInstance {
        /** Reads only an optional "player" predicate. */
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player)
        ).apply(instance, TriggerInstance::new));
    }
}
