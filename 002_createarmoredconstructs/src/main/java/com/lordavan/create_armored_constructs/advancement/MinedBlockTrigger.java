/*
 * Defines a custom advancement trigger that fires when a player mines a block of a configured
 * type. An advancement's JSON names the block, the codec turns that into a TriggerInstance, and
 * trigger checks every instance registered for the player against the mined block state.
 */
package com.lordavan.create_armored_constructs.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MinedBlockTrigger extends SimpleCriterionTrigger<MinedBlockTrigger.TriggerInstance> {
    @Override public Codec<TriggerInstance> codec() { return TriggerInstance.CODEC; }

    /** Fires for every instance whose block matches the mined state. */
    public void trigger(ServerPlayer player, BlockState minedState) {
        // The inherited trigger also applies each instance's optional player predicate before
        // awarding, so a matching block alone is not always enough.
        this.trigger(player, instance -> instance.matches(minedState));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, Holder<Block> block)
        implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * Reads an optional "player" predicate and a required "block" registry id; an unknown
         * block id fails decoding.
         */
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
            BuiltInRegistries.BLOCK.holderByNameCodec().fieldOf("block").forGetter(TriggerInstance::block)
        ).apply(instance, TriggerInstance::new));
        /**
         * Compares block type only, so any state or property combination of that block matches.
         */
        boolean matches(BlockState state) { return state.is(this.block); }
    }
}
