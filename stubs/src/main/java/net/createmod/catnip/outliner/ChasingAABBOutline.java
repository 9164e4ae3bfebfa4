// Stand-in for Catnip's ChasingAABBOutline (not the real class): a box outline whose bounds move
// toward a target box each tick.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.AABB;

public class ChasingAABBOutline extends AABBOutline {
    protected AABB targetBB;
    protected AABB prevBB;

    public ChasingAABBOutline(AABB bb) {
        super(bb);
        prevBB = bb.inflate(0);
        targetBB = bb.inflate(0);
    }

    public void target(AABB target) {
        targetBB = target;
    }

    public AABB getTarget() {
        return targetBB;
    }

    @Override
    public void tick() {
        prevBB = bb;
        setBounds(interpolate(bb, targetBB, .5f));
    }

    private static AABB interpolate(AABB current, AABB target, float pt) {
        return new AABB(current.minX + (target.minX - current.minX) * pt, current.minY + (target.minY - current.minY) * pt,
                current.minZ + (target.minZ - current.minZ) * pt, current.maxX + (target.maxX - current.maxX) * pt,
                current.maxY + (target.maxY - current.maxY) * pt, current.maxZ + (target.maxZ - current.maxZ) * pt);
    }
}
