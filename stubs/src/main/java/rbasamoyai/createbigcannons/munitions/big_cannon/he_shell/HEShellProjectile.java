// Stand-in for CBC's HEShellProjectile (not the real class): high-explosive shell that explodes on its fuze.
package rbasamoyai.createbigcannons.munitions.big_cannon.he_shell;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

public class HEShellProjectile extends FuzedBigCannonProjectile {
    public HEShellProjectile(EntityType<? extends HEShellProjectile> type, Level level) {
        super(type, level);
    }

    /** Points the shell along a direction (yaw/pitch in degrees). */
    public void setOrientation(Vec3 direction) {
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
        float pitch = (float) Math.toDegrees(Math.atan2(direction.y, horizontal));
        setYRot(yaw);
        setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }

    @Override
    protected void detonate(Position position) {
        if (level().isClientSide) return;
        float power = getBigCannonProperties().explosionPower();
        if (power <= 0) power = 4.0f;
        CreateBigCannons.handleCustomExplosion(level(), new ShellExplosion(level(), this, null,
            position.x(), position.y(), position.z(), power, power, false, Explosion.BlockInteraction.DESTROY, false));
    }

    @Override
    public BlockState getRenderedBlockState() {
        // Air in this stub, unlike CBC, where this is the shell's own block.
        return Blocks.AIR.defaultBlockState();
    }
}
