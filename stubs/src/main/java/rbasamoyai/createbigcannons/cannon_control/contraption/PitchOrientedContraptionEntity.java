// Stand-in for CBC's PitchOrientedContraptionEntity (not the real class): a contraption entity turned by yaw and pitch
// around its anchor, facing an initial direction, driven by a controller.
package rbasamoyai.createbigcannons.cannon_control.contraption;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.cannon_control.ControlPitchContraption;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;

public class PitchOrientedContraptionEntity extends AbstractContraptionEntity {
    private Direction initialOrientation = Direction.NORTH;
    @Nullable
    private ControlPitchContraption controller;
    /** Degrees. */
    public float pitch;
    public float prevPitch;
    public float yaw;
    public float prevYaw;

    public PitchOrientedContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Direction getInitialOrientation() {
        return initialOrientation;
    }

    public void setInitialOrientation(Direction orientation) {
        this.initialOrientation = orientation;
        if (contraption instanceof AbstractMountedCannonContraption cannon) cannon.setInitialOrientation(orientation);
    }

    @Nullable
    public ControlPitchContraption getController() {
        return controller;
    }

    public void setController(@Nullable ControlPitchContraption controller) {
        this.controller = controller;
    }

    /** The first passenger steers the cannon when it is a living entity. */
    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    /** The mounted cannon's breeches animate with the entity, as its contraption ticks them. */
    @Override
    public void tick() {
        super.tick();
        if (contraption == null) return;
        for (BlockEntity be : contraption.presentBlockEntities.values())
            if (be instanceof QuickfiringBreechBlockEntity breech) breech.tickAnimation();
    }

    public void setRotation(float yaw, float pitch) {
        this.prevYaw = this.yaw;
        this.prevPitch = this.pitch;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Rotates a local vector by pitch (about X) then yaw (about Y), interpolated within the tick. */
    @Override
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        float p = Mth.lerp(partialTicks, prevPitch, pitch);
        float y = Mth.lerp(partialTicks, prevYaw, yaw);
        return localPos.xRot(p * Mth.DEG_TO_RAD).yRot(y * Mth.DEG_TO_RAD);
    }

    @Override
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        float p = Mth.lerp(partialTicks, prevPitch, pitch);
        float y = Mth.lerp(partialTicks, prevYaw, yaw);
        return localPos.yRot(-y * Mth.DEG_TO_RAD).xRot(-p * Mth.DEG_TO_RAD);
    }
}
