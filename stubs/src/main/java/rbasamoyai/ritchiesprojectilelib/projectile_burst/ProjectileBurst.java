// Stand-in for Ritchie's Projectile Lib ProjectileBurst (not the real class): one entity carrying many small sub-projectiles.
package rbasamoyai.ritchiesprojectilelib.projectile_burst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ProjectileBurst extends Entity {
    protected final List<SubProjectile> subProjectiles = new ArrayList<>();
    protected int lifetime = 20;

    protected ProjectileBurst(EntityType<? extends ProjectileBurst> type, Level level) {
        super(type, level);
    }

    /** One fragment: absolute position and per-tick velocity. */
    public static class SubProjectile {
        public Vec3 position;
        public Vec3 velocity;

        public SubProjectile(Vec3 position, Vec3 velocity) {
            this.position = position;
            this.velocity = velocity;
        }
    }

    public void addSubProjectile(Vec3 position, Vec3 velocity) {
        subProjectiles.add(new SubProjectile(position, velocity));
    }

    public int getSubProjectileCount() {
        return subProjectiles.size();
    }

    public List<SubProjectile> getSubProjectiles() {
        return subProjectiles;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    /** Moves every fragment; a fragment that meets a block is handed to {@link #onSubProjectileHit} and dropped. */
    @Override
    public void tick() {
        super.tick();
        Level level = level();
        Iterator<SubProjectile> it = subProjectiles.iterator();
        while (it.hasNext()) {
            SubProjectile sub = it.next();
            Vec3 end = sub.position.add(sub.velocity);
            // Only block colliders are traced here, so in this stub a fragment never reaches
            // onSubProjectileHitEntity, unlike Ritchie's Projectile Lib, whose bursts also hit
            // entities.
            BlockHitResult hit = level.clip(new ClipContext(sub.position, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.getType() == HitResult.Type.BLOCK) {
                if (!level.isClientSide) onSubProjectileHit(hit, sub);
                it.remove();
            } else {
                sub.position = end;
                sub.velocity = sub.velocity.add(0, -0.05, 0);
            }
        }
        if (--lifetime <= 0 || subProjectiles.isEmpty()) discard();
    }

    protected void onSubProjectileHit(HitResult result, SubProjectile subProjectile) {
        if (result instanceof BlockHitResult blockHit) {
            onSubProjectileHitBlock(blockHit, subProjectile);
        } else if (result instanceof EntityHitResult entityHit) {
            onSubProjectileHitEntity(entityHit, subProjectile);
        }
    }

    protected void onSubProjectileHitBlock(BlockHitResult result, SubProjectile subProjectile) {
    }

    protected void onSubProjectileHitEntity(EntityHitResult result, SubProjectile subProjectile) {
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        lifetime = tag.getInt("Lifetime");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Lifetime", lifetime);
    }
}
