// Stand-in for Minecraft's ItemBlockRenderTypes (not the real class): keeps the chunk render type set per
// block and fluid (default solid).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class ItemBlockRenderTypes {
    /**
     * Starts empty, so any block not registered here renders solid; vanilla pre-fills entries such
     * as glass and leaves.
     */
    private static final Map<Block, RenderType> TYPE_BY_BLOCK = new ConcurrentHashMap<>();
    private static final Map<Fluid, RenderType> TYPE_BY_FLUID = new ConcurrentHashMap<>();

    @Deprecated
    public static void setRenderLayer(Block block, RenderType type) {
        TYPE_BY_BLOCK.put(block, type);
    }

    @Deprecated
    public static void setRenderLayer(Fluid fluid, RenderType type) {
        TYPE_BY_FLUID.put(fluid, type);
    }

    @Deprecated
    public static RenderType getChunkRenderType(BlockState state) {
        return TYPE_BY_BLOCK.getOrDefault(state.getBlock(), RenderType.solid());
    }

    public static RenderType getRenderLayer(FluidState state) {
        return TYPE_BY_FLUID.getOrDefault(state.getType(), RenderType.solid());
    }
}
