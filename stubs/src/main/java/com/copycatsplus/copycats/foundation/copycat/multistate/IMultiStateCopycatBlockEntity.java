// Stand-in for Copycats+' IMultiStateCopycatBlockEntity (not the real class): a copycat block entity with one material per part.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public interface IMultiStateCopycatBlockEntity extends ICopycatBlockEntity {
    MaterialItemStorage getMaterialItemStorage();

    default void setMaterial(String property, BlockState state) {
        MaterialItemStorage.MaterialItem item = getMaterialItemStorage().getMaterialItem(property);
        if (item != null) item.setMaterial(state);
        notifyUpdate();
    }

    default void setConsumedItem(String property, ItemStack stack) {
        MaterialItemStorage.MaterialItem item = getMaterialItemStorage().getMaterialItem(property);
        if (item != null) item.setConsumedItem(stack.copy());
        notifyUpdate();
    }
}
