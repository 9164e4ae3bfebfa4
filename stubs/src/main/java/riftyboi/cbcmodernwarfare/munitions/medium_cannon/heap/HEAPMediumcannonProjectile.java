// Stand-in for CBC Modern Warfare's HEAPMediumcannonProjectile (not the real class): a medium cannon HEAP round.
package riftyboi.cbcmodernwarfare.munitions.medium_cannon.heap;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;
import riftyboi.cbcmodernwarfare.index.CBCMWEntityTypes;

public class HEAPMediumcannonProjectile extends AbstractCannonProjectile {
    public HEAPMediumcannonProjectile(EntityType<? extends HEAPMediumcannonProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean onImpact(HitResult hit, ImpactResult impact, ProjectileContext context) {
        if (level().isClientSide) return false;
        detonate(hit.getLocation());
        return true;
    }

    protected void detonate(Position position) {
        Vec3 origin = new Vec3(position.x(), position.y(), position.z());
        Vec3 direction = getDeltaMovement().lengthSqr() > 1.0e-9 ? getDeltaMovement().normalize() : new Vec3(0, -1, 0);
        CBCProjectileBurst.spawnConeBurst(level(), CBCMWEntityTypes.HEAP_BURST.get(), origin, direction.scale(3.0), 5, 0.05);
    }
}
