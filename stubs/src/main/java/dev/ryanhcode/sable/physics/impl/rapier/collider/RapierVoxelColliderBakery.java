// Stand-in for Sable's RapierVoxelColliderBakery (not the real class): hands out one collider id per distinct solid block state.
package dev.ryanhcode.sable.physics.impl.rapier.collider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class RapierVoxelColliderBakery {
    private static final Map<BlockState, RapierVoxelColliderData> BAKED = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger();
    private final BlockGetter level;

    public RapierVoxelColliderBakery(BlockGetter level) {
        this.level = level;
    }

    /** Null for air (no collider). */
    public RapierVoxelColliderData getPhysicsDataForBlock(BlockState state) {
        if (state == null || state.isAir()) return null;
        return BAKED.computeIfAbsent(state, s -> new RapierVoxelColliderData(NEXT.getAndIncrement()));
    }
}
