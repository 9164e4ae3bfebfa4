/*
 * Contract for block entities that store a linked generator position, a powered flag and a power
 * draw.
 */
package com.lordavan.create_armored_constructs.block;

import net.minecraft.core.BlockPos;

public interface IPowerableBlockEntity {
    BlockPos getConnectedGenerator();
    void setConnectedGenerator(BlockPos pos);
    boolean isPowered();
    void setPowered(boolean powered);
    int getPowerConsumption();
}
