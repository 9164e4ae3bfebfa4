// Stand-in for Minecraft's Tiers (not the real class): the tool tiers, each with the needs_*_tool tags it cannot drop.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public enum Tiers {
    WOOD(BlockTags.NEEDS_STONE_TOOL, BlockTags.NEEDS_IRON_TOOL, BlockTags.NEEDS_DIAMOND_TOOL),
    STONE(BlockTags.NEEDS_IRON_TOOL, BlockTags.NEEDS_DIAMOND_TOOL),
    IRON(BlockTags.NEEDS_DIAMOND_TOOL),
    DIAMOND,
    GOLD(BlockTags.NEEDS_STONE_TOOL, BlockTags.NEEDS_IRON_TOOL, BlockTags.NEEDS_DIAMOND_TOOL),
    NETHERITE;

    /** What the game's incorrect_for_*_tool tag of the tier holds. */
    private final List<TagKey<Block>> incorrectForDrops;

    @SafeVarargs
    Tiers(TagKey<Block>... incorrectForDrops) {
        this.incorrectForDrops = List.of(incorrectForDrops);
    }

    public boolean isIncorrectForDrops(BlockState state) {
        return incorrectForDrops.stream().anyMatch(state::is);
    }
}
