// Stand-in for Create's IRotate (not the real interface): a block that takes part in rotation.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface IRotate extends IWrenchable {
    boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

    Direction.Axis getRotationAxis(BlockState state);

    default SpeedLevel getMinimumRequiredSpeedLevel() {
        return SpeedLevel.NONE;
    }

    default boolean hideStressImpact() {
        return false;
    }

    default boolean showCapacityWithAnnotation() {
        return false;
    }

    enum SpeedLevel {
        NONE, SLOW, MEDIUM, FAST;

        public static SpeedLevel of(float speed) {
            speed = Math.abs(speed);
            // The 100 and 30 thresholds are fixed here, while Create reads the fast and medium
            // speeds from its server config.
            if (speed >= 100) return FAST;
            if (speed >= 30) return MEDIUM;
            if (speed >= 1) return SLOW;
            return NONE;
        }
    }

    enum StressImpact {
        LOW, MEDIUM, HIGH, OVERSTRESSED
    }
}
