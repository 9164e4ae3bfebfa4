// Stand-in for CBC's ControlPitchContraption (not the real class): whatever aims a pitch-oriented cannon (a mount block entity, a vehicle...).
package rbasamoyai.createbigcannons.cannon_control;

import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

public interface ControlPitchContraption {
    /** Position of the controlling block, or null when not a block. */
    @Nullable
    default BlockPos getControllerBlockPos() {
        return null;
    }
}
