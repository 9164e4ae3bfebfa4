/*
 * Maps the block at a furnace position onto one of Create's blaze burner heat levels, returning
 * NONE unless some rule proves there is heat. The checks run in a fixed order: an unloaded chunk,
 * then excluded or bare fire, liquid, magma and campfire blocks, then an inactive
 * ActiveFurnaceHeater block entity, then an unlit LIT property. After those come a block's own
 * HEAT_LEVEL, then a registered boiler heater, and finally a lit block in the sources tag.
 */
package com.lordavan.create_armored_constructs.compat.heat;

import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.MagmaBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class IndustrialFurnaceHeat {
    /**
     * Datapack block tags in the arcon namespace. SOURCES only counts when the block also has LIT
     * set to true, and EXCLUDED overrides every other rule.
     */
    public static final TagKey<Block> SOURCES = tag("industrial_furnace_heat_sources");
    public static final TagKey<Block> EXCLUDED = tag("industrial_furnace_heat_excluded");

    private IndustrialFurnaceHeat() {
    }

    private static TagKey<Block> tag(String name) {
        return BlockTags.create(ResourceLocation.fromNamespaceAndPath("arcon", name));
    }

    public static BlazeBurnerBlock.HeatLevel find(Level level, BlockPos furnacePos) {
        // A position whose chunk is not loaded is never read and counts as unheated.
        if (!level.hasChunkAt(furnacePos)) {
            return BlazeBurnerBlock.HeatLevel.NONE;
        }

        BlockState state = level.getBlockState(furnacePos);
        if (state.is(EXCLUDED)
                || state.getBlock() instanceof BaseFireBlock
                || state.getBlock() instanceof LiquidBlock
                || state.getBlock() instanceof MagmaBlock
                || state.getBlock() instanceof CampfireBlock) {
            return BlazeBurnerBlock.HeatLevel.NONE;
        }
        // A block entity that implements ActiveFurnaceHeater can veto heat even when its block
        // state looks lit or heated.
        if (level.getBlockEntity(furnacePos) instanceof ActiveFurnaceHeater active && !active.arcon$isFurnaceHeatActive()) {
            return BlazeBurnerBlock.HeatLevel.NONE;
        }
        if (state.hasProperty(BlockStateProperties.LIT) && !state.getValue(BlockStateProperties.LIT)) {
            return BlazeBurnerBlock.HeatLevel.NONE;
        }
        // Blaze burners and anything else with HEAT_LEVEL report that level directly, so no boiler
        // lookup is made for them.
        if (state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL)) {
            return state.getValue(BlazeBurnerBlock.HEAT_LEVEL);
        }

        BoilerHeater heater = BoilerHeater.REGISTRY.get(state);
        // PASSIVE heaters and blocks with no registered heater skip this branch and fall through
        // to the tag rule.
        if (heater != null && heater != BoilerHeater.PASSIVE) {
            float heat = heater.getHeat(level, furnacePos, state);
            // NaN, infinite or below-1 heat gives NONE. For example, 1.5 gives KINDLED, and 2.0 or
            // more gives SEETHING.
            if (!Float.isFinite(heat) || heat < 1) {
                return BlazeBurnerBlock.HeatLevel.NONE;
            }
            return heat >= 2
                    ? BlazeBurnerBlock.HeatLevel.SEETHING
                    : BlazeBurnerBlock.HeatLevel.KINDLED;
        }

        if (state.is(SOURCES) && state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT)) {
            return BlazeBurnerBlock.HeatLevel.KINDLED;
        }
        return BlazeBurnerBlock.HeatLevel.NONE;
    }
}
