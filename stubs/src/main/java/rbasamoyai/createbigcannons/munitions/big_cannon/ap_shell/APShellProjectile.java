// Stand-in for CBC's APShellProjectile (not the real class): armor-piercing shell that bursts after it stops.
package rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

public class APShellProjectile extends FuzedBigCannonProjectile {
    public APShellProjectile(EntityType<? extends APShellProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean canDetonateOnPenetration() {
        return false;
    }

    @Override
    protected void detonate(Position position) {
        if (level().isClientSide) return;
        float power = Math.max(0f, getBigCannonProperties().explosionPower());
        if (power <= 0) return;
        CreateBigCannons.handleCustomExplosion(level(), new ShellExplosion(level(), this, null,
            position.x(), position.y(), position.z(), power, power, false, Explosion.BlockInteraction.DESTROY, false));
    }

    @Override
    public BlockState getRenderedBlockState() {
        // Air in this stub, unlike CBC, where this is the shell's own block.
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public float addedChargePower() {
        return super.addedChargePower();
    }

    @Override
    public float minimumChargePower() {
        return super.minimumChargePower();
    }

    @Override
    public boolean canSquib() {
        return super.canSquib();
    }
}
