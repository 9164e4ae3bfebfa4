// Stand-in for CBC's FuzedBigCannonProjectile (not the real class): a shell with impact, time and proximity fuzes.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.munitions.ProjectileContext;

public abstract class FuzedBigCannonProjectile extends AbstractBigCannonProjectile {
    private ItemStack fuze = ItemStack.EMPTY;
    /** Ticks until a time fuze fires, -1 for none. */
    private int fuzeTicks = -1;
    private boolean impactFuze = true;
    /** Blocks of clearance that trigger a proximity fuze, 0 for none. */
    private double proximity;

    protected FuzedBigCannonProjectile(EntityType<? extends FuzedBigCannonProjectile> type, Level level) {
        super(type, level);
    }

    public ItemStack getFuze() {
        return fuze;
    }

    public void setFuze(ItemStack fuze) {
        this.fuze = fuze == null ? ItemStack.EMPTY : fuze;
    }

    public void setFuzeTime(int ticks) {
        this.fuzeTicks = ticks;
    }

    public void setImpactFuze(boolean impactFuze) {
        this.impactFuze = impactFuze;
    }

    public void setProximity(double proximity) {
        this.proximity = proximity;
    }

    /** Whether the impact fuze also fires when the shell passes through a block. */
    protected boolean canDetonateOnPenetration() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || level().isClientSide || fuzeTicks < 0) return;
        if (fuzeTicks-- == 0) {
            detonate(position());
            discard();
        }
    }

    @Override
    protected void clipAndDamage() {
        ProjectileContext context = new ProjectileContext(this);
        Vec3 start = position();
        if (onClip(context, start, start.add(getDeltaMovement()))) {
            discard();
            return;
        }
        super.clipAndDamage();
    }

    /** Proximity fuze: detonates when a solid block lies within the proximity distance ahead. */
    protected boolean onClip(ProjectileContext context, Vec3 start, Vec3 end) {
        if (proximity <= 0 || level().isClientSide) return false;
        Vec3 velocity = end.subtract(start);
        if (velocity.lengthSqr() < 1.0e-12) return false;
        Vec3 reach = start.add(velocity.normalize().scale(velocity.length() + proximity));
        for (BlockPos pos : blocksOnPath(start, reach)) {
            if (!level().getBlockState(pos).isAir()) {
                detonate(start);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onImpact(HitResult hit, ImpactResult impact, ProjectileContext context) {
        boolean remove = super.onImpact(hit, impact, context);
        if (!impactFuze || level().isClientSide) return remove;
        if (impact.kinematics() == ImpactResult.KinematicOutcome.PENETRATE && !canDetonateOnPenetration()) return remove;
        detonate(hit.getLocation());
        return true;
    }

    protected abstract void detonate(Position position);

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("FuzeTicks", fuzeTicks);
        tag.putBoolean("ImpactFuze", impactFuze);
        tag.putDouble("Proximity", proximity);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("FuzeTicks")) fuzeTicks = tag.getInt("FuzeTicks");
        if (tag.contains("ImpactFuze")) impactFuze = tag.getBoolean("ImpactFuze");
        proximity = tag.getDouble("Proximity");
    }
}
