// Stand-in for Simulated's SwivelBearingBlockEntity (not the real class): a bearing that carries a sub-level on its plate.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class SwivelBearingBlockEntity extends KineticBlockEntity {
    @Nullable
    private UUID subLevelID;
    @Nullable
    private BlockPos platePos;

    public SwivelBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The sub-level mounted on this bearing, or null. */
    @Nullable
    public UUID getSubLevelID() {
        return subLevelID;
    }

    public void setSubLevelID(@Nullable UUID subLevelID) {
        this.subLevelID = subLevelID;
    }

    /** Position of the plate block inside the mounted sub-level, or null. */
    @Nullable
    public BlockPos getPlatePos() {
        return platePos;
    }

    public void setPlatePos(@Nullable BlockPos platePos) {
        this.platePos = platePos;
    }
}
