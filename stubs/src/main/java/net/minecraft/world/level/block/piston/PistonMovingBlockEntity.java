// Stand-in for Minecraft's PistonMovingBlockEntity (not the real class): a block on its way; after its ticks it places the moved state.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PistonMovingBlockEntity extends BlockEntity {
    private BlockState movedState = Blocks.AIR.defaultBlockState();
    private Direction direction = Direction.NORTH;
    private boolean extending;
    private boolean isSourcePiston;
    private float progress;
    private float progressO;

    public PistonMovingBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.PISTON, pos, state);
    }

    public PistonMovingBlockEntity(BlockPos pos, BlockState state, BlockState movedState, Direction direction, boolean extending, boolean isSourcePiston) {
        this(pos, state);
        this.movedState = movedState;
        this.direction = direction;
        this.extending = extending;
        this.isSourcePiston = isSourcePiston;
    }

    public boolean isExtending() { return extending; }

    public Direction getDirection() { return direction; }

    public boolean isSourcePiston() { return isSourcePiston; }

    public BlockState getMovedState() { return movedState; }

    public float getProgress(float partialTicks) {
        float p = progressO + (progress - progressO) * partialTicks;
        return Math.min(1.0F, p);
    }

    public Direction getMovementDirection() { return extending ? direction : direction.getOpposite(); }

    /** Ends the move at once: the moved state replaces this moving block. */
    public void finalTick() {
        if (level != null && (progressO < 1.0F || level.isClientSide)) {
            progress = 1.0F;
            progressO = progress;
            level.removeBlockEntity(worldPosition);
            setRemoved();
            if (level.getBlockState(worldPosition).is(Blocks.MOVING_PISTON)) {
                BlockState placed = isSourcePiston ? Blocks.AIR.defaultBlockState() : Block.updateFromNeighbourShapes(movedState, level, worldPosition);
                level.setBlock(worldPosition, placed, Block.UPDATE_ALL);
                level.neighborChanged(worldPosition, placed.getBlock(), worldPosition);
            }
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PistonMovingBlockEntity blockEntity) {
        blockEntity.progressO = blockEntity.progress;
        if (blockEntity.progressO >= 1.0F) {
            level.removeBlockEntity(pos);
            blockEntity.setRemoved();
            if (level.getBlockState(pos).is(Blocks.MOVING_PISTON)) {
                BlockState placed = Block.updateFromNeighbourShapes(blockEntity.movedState, level, pos);
                level.setBlock(pos, placed, Block.UPDATE_ALL);
                level.neighborChanged(pos, placed.getBlock(), pos);
            }
        } else {
            blockEntity.progress = Math.min(1.0F, blockEntity.progress + 0.5F);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        movedState = NbtUtils.readBlockState(registries.lookupOrThrow(net.minecraft.core.registries.Registries.BLOCK), tag.getCompound("blockState"));
        direction = Direction.from3DDataValue(tag.getInt("facing"));
        progress = tag.getFloat("progress");
        progressO = progress;
        extending = tag.getBoolean("extending");
        isSourcePiston = tag.getBoolean("source");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("blockState", NbtUtils.writeBlockState(movedState));
        tag.putInt("facing", direction.get3DDataValue());
        tag.putFloat("progress", progressO);
        tag.putBoolean("extending", extending);
        tag.putBoolean("source", isSourcePiston);
    }
}
