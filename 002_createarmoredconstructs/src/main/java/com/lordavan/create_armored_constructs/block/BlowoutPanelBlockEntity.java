/*
 * Block entity for blowout panels: it reuses Create's copycat block entity storage but registers
 * under the mod's own blowout panel type.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class BlowoutPanelBlockEntity extends CopycatBlockEntity {

    public BlowoutPanelBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.BLOWOUT_PANEL_BE.get(), pos, state);
    }
}
