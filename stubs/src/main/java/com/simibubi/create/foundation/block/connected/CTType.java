// Stand-in for Create's CTType (not the real interface): a connected texture layout.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.resources.ResourceLocation;

public interface CTType {
    ResourceLocation getId();

    int getSheetSize();
}
