// Stand-in for CBC Modern Warfare's HEAPShellProjectile (not the real class): a shell whose detonation throws a jet burst forward.
package riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;
import riftyboi.cbcmodernwarfare.index.CBCMWEntityTypes;

public class HEAPShellProjectile extends FuzedBigCannonProjectile {
    public HEAPShellProjectile(EntityType<? extends HEAPShellProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void detonate(Position position) {
        if (level().isClientSide) return;
        Vec3 origin = new Vec3(position.x(), position.y(), position.z());
        CreateBigCannons.handleCustomExplosion(level(), new HEAPExplosion(level(), this, origin.x, origin.y, origin.z, 2.0f));
        Vec3 direction = getDeltaMovement().lengthSqr() > 1.0e-9 ? getDeltaMovement().normalize() : new Vec3(0, -1, 0);
        CBCProjectileBurst.spawnConeBurst(level(), CBCMWEntityTypes.HEAP_BURST.get(), origin, direction.scale(4.0), 10, 0.05);
    }

    @Override
    public BlockState getRenderedBlockState() {
        // Air gives the shell no visible block model in this stub, unlike CBC Modern Warfare,
        // whose shell renders as its shell block.
        return Blocks.AIR.defaultBlockState();
    }
}
