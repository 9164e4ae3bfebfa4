// Stand-in for Minecraft's Camera (not the real class): keeps position and rotation with the real
// yaw/pitch maths; the members the mod reaches through its access transformer are public.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final Vector3f FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3f UP = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3f LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);

    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    public Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(FORWARDS);
    private final Vector3f up = new Vector3f(UP);
    private final Vector3f left = new Vector3f(LEFT);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private boolean detached;
    private float partialTickTime;

    /**
     * thirdPersonReverse is ignored and a detached camera stays at the eye; Minecraft turns it
     * around for the reverse view and pulls it back from the eye, stopping short of blocks.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.partialTickTime = partialTick;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        Vec3 pos = entity.getPosition(partialTick);
        setPosition(pos.x, pos.y + entity.getEyeHeight(), pos.z);
    }

    /**
     * Does nothing here; Minecraft's tick eases the stored eye height toward the entity's current
     * one.
     */
    public void tick() {}

    public void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
        FORWARDS.rotate(this.rotation, this.forwards);
        UP.rotate(this.rotation, this.up);
        LEFT.rotate(this.rotation, this.left);
    }

    public void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }

    public void setPosition(Vec3 pos) {
        this.position = pos;
    }

    public void move(float zoom, float dy, float dx) {
        Vector3f offset = new Vector3f(dx, dy, -zoom).rotate(this.rotation);
        setPosition(new Vec3(position.x + offset.x, position.y + offset.y, position.z + offset.z));
    }

    public Vec3 getPosition() { return position; }
    public BlockPos getBlockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Entity getEntity() { return entity; }
    public BlockGetter getLevel() { return level; }
    public boolean isInitialized() { return initialized; }
    public boolean isDetached() { return detached; }
    public Vector3f getLookVector() { return forwards; }
    public Vector3f getUpVector() { return up; }
    public Vector3f getLeftVector() { return left; }
    public float getPartialTickTime() { return partialTickTime; }

    public void reset() {
        this.level = null;
        this.entity = null;
        this.initialized = false;
    }
}
