// Stand-in for Flywheel's AbstractBlockEntityVisual (not the real class): holds the block entity,
// its position and state; relighting sets full-bright light on the instances.
package dev.engine_room.flywheel.lib.visual;

import java.util.function.Consumer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visual.LightUpdatedVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBlockEntityVisual<T extends BlockEntity> extends AbstractVisual
        implements BlockEntityVisual<T>, LightUpdatedVisual {
    public static final int FULL_BRIGHT = 0xF000F0;

    protected final T blockEntity;
    protected final BlockPos pos;
    protected final BlockPos visualPos;
    protected final BlockState blockState;

    public AbstractBlockEntityVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
        super(ctx, blockEntity.getLevel(), partialTick);
        this.blockEntity = blockEntity;
        this.pos = blockEntity.getBlockPos();
        this.blockState = blockEntity.getBlockState();
        this.visualPos = pos.subtract(ctx.renderOrigin());
    }

    @Override
    public abstract void collectCrumblingInstances(Consumer<Instance> consumer);

    @Override
    public void updateLight(float partialTick) {
    }

    public BlockPos getVisualPosition() {
        return visualPos;
    }

    /**
     * Always full bright in this stub, unlike Flywheel, which reads the level's packed light at
     * the visual's position.
     */
    protected int computePackedLight() {
        return FULL_BRIGHT;
    }

    /**
     * The pos argument is ignored here; Flywheel samples the light at that position.
     */
    protected void relight(BlockPos pos, FlatLit... instances) {
        FlatLit.relight(computePackedLight(), instances);
    }

    protected void relight(FlatLit... instances) {
        relight(pos, instances);
    }
}
