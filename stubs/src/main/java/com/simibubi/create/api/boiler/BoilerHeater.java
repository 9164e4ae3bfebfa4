// Stand-in for Create's BoilerHeater (not the real interface): heat sources by block; blaze
// burners and blocks tagged create:passive_boiler_heaters are provided.
package com.simibubi.create.api.boiler;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Maps blocks to heat through a registry whose providers give passive heat to blocks whose default
 * state has the passive tag and heat-level-based heat to blaze burners; findHeat gives NO_HEAT for
 * blocks with no heater.
 */
@FunctionalInterface
public interface BoilerHeater {
    int PASSIVE_HEAT = 0;
    int NO_HEAT = -1;

    TagKey<Block> PASSIVE_BOILER_HEATERS = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "passive_boiler_heaters"));

    SimpleRegistry<Block, BoilerHeater> REGISTRY = Defaults.makeRegistry();

    BoilerHeater PASSIVE = (level, pos, state) -> PASSIVE_HEAT;

    BoilerHeater BLAZE_BURNER = (level, pos, state) -> {
        HeatLevel value = state.getValue(BlazeBurnerBlock.HEAT_LEVEL);
        if (value == HeatLevel.NONE) return NO_HEAT;
        if (value == HeatLevel.SEETHING) return 2;
        if (value.isAtLeast(HeatLevel.FADING)) return 1;
        return PASSIVE_HEAT;
    };

    float getHeat(Level level, BlockPos pos, BlockState state);

    static float findHeat(Level level, BlockPos pos, BlockState state) {
        BoilerHeater heater = REGISTRY.get(state);
        return heater != null ? heater.getHeat(level, pos, state) : NO_HEAT;
    }

    final class Defaults {
        private Defaults() {
        }

        static SimpleRegistry<Block, BoilerHeater> makeRegistry() {
            SimpleRegistry<Block, BoilerHeater> registry = SimpleRegistry.create();
            registry.registerProvider(block -> block.defaultBlockState().is(PASSIVE_BOILER_HEATERS) ? (l, p, s) -> PASSIVE_HEAT : null);
            registry.registerProvider(block -> block instanceof BlazeBurnerBlock ? (l, p, s) -> BLAZE_BURNER.getHeat(l, p, s) : null);
            return registry;
        }
    }
}
