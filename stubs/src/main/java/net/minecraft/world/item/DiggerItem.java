// Stand-in for Minecraft's DiggerItem (not the real class): a tool of a tier that drops the blocks of its mineable tag.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends Item {
    private final Tiers tier;
    private final TagKey<Block> blocks;

    public DiggerItem(Tiers tier, TagKey<Block> blocks, Item.Properties properties) {
        super(properties);
        this.tier = tier;
        this.blocks = blocks;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return state.is(blocks) && !tier.isIncorrectForDrops(state);
    }
}
