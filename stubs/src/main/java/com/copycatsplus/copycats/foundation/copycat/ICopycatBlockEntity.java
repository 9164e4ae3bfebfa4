// Stand-in for Copycats+' ICopycatBlockEntity (not the real class): a block entity that wears one material.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public interface ICopycatBlockEntity {
    BlockState getMaterial();

    /** Sets the material (with the merge checks of the real mod) and notifies. */
    void setMaterial(BlockState state);

    /** Sets the material without checks or notification. */
    void setMaterialInternal(BlockState state);

    ItemStack getConsumedItem();

    void setConsumedItem(ItemStack stack);

    void notifyUpdate();
}
