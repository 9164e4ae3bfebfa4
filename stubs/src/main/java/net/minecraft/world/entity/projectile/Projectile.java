// Stand-in for Minecraft's Projectile (not the real class): an entity with an owner that can be shot.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() != null) {
            // Only players are found here; Minecraft's Projectile looks the owner up among all
            // entities of the server level, so a non-player owner is lost once the cached
            // reference is gone.
            Entity player = level().getPlayerByUUID(ownerUUID);
            if (player != null) cachedOwner = player;
            return player;
        }
        return null;
    }

    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }

    public boolean ownedBy(Entity entity) {
        return ownerUUID != null && ownerUUID.equals(entity.getUUID());
    }

    /** Sends the projectile along (x, y, z) at the given speed (inaccuracy is ignored) and faces it that way. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().scale(velocity);
        setDeltaMovement(motion);
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
        yRotO = getYRot();
        xRotO = getXRot();
        hasBeenShot = true;
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        double radX = Math.toRadians(xRot);
        double radY = Math.toRadians(yRot);
        double x = -Math.sin(radY) * Math.cos(radX);
        double y = -Math.sin(Math.toRadians(xRot + zRot));
        double z = Math.cos(radY) * Math.cos(radX);
        shoot(x, y, z, velocity, inaccuracy);
        setDeltaMovement(getDeltaMovement().add(shooter.getDeltaMovement().x, shooter.onGround() ? 0.0 : shooter.getDeltaMovement().y,
                shooter.getDeltaMovement().z));
    }

    public boolean hasBeenShot() { return hasBeenShot; }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {}

    protected void onHitBlock(BlockHitResult result) {}

    protected boolean canHitEntity(Entity target) {
        // The owner can never be hit here, while Minecraft's Projectile lets it be hit once the
        // projectile has flown clear of it.
        return target.isAlive() && !target.isSpectator() && target != getOwner();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (hasBeenShot) tag.putBoolean("HasBeenShot", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
        hasBeenShot = tag.getBoolean("HasBeenShot");
    }
}
