// Stand-in for Create's PartialSafeNBT (not the real interface): writes the data that is safe to copy into schematics.
package com.simibubi.create.api.schematic.nbt;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface PartialSafeNBT {
    void writeSafe(CompoundTag tag, HolderLookup.Provider registries);
}
