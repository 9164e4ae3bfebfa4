// Stand-in for Sable's PhysicsBlockPropertyHelper (not the real class): per-block physical mass (air 0, default 1, overridable per block).
package dev.ryanhcode.sable.physics.config.block_properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PhysicsBlockPropertyHelper {
    public static final double DEFAULT_MASS = 1.0;
    private static final Map<Block, Double> MASSES = new ConcurrentHashMap<>();

    private PhysicsBlockPropertyHelper() {
    }

    public static double getMass(BlockGetter level, BlockPos pos, BlockState state) {
        if (state == null || state.isAir()) return 0.0;
        return MASSES.getOrDefault(state.getBlock(), DEFAULT_MASS);
    }

    /** Sets the mass used for every state of a block (what Sable's block property data would say). */
    public static void setMass(Block block, double mass) {
        MASSES.put(block, mass);
    }
}
