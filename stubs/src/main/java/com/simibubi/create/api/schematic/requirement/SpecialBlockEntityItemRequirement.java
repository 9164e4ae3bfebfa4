// Stand-in for Create's SpecialBlockEntityItemRequirement (not the real interface): items a block entity needs in a schematic.
package com.simibubi.create.api.schematic.requirement;

import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import net.minecraft.world.level.block.state.BlockState;

public interface SpecialBlockEntityItemRequirement {
    ItemRequirement getRequiredItems(BlockState state);
}
