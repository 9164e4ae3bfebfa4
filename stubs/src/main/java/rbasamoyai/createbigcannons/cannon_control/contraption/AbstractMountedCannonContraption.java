// Stand-in for CBC's AbstractMountedCannonContraption (not the real class): a cannon's blocks carried by a mount, facing one way.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public abstract class AbstractMountedCannonContraption extends Contraption {
    protected Direction initialOrientation = Direction.NORTH;
    protected BlockPos startPos = BlockPos.ZERO;

    public Direction initialOrientation() {
        return initialOrientation;
    }

    public void setInitialOrientation(Direction orientation) {
        this.initialOrientation = orientation;
    }

    public BlockPos getStartPos() {
        return startPos;
    }

    public void setStartPos(BlockPos startPos) {
        this.startPos = startPos;
    }
}
