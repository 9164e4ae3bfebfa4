// Stand-in for Catnip's AABBOutline (not the real class): an outline around a box.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.AABB;

public class AABBOutline extends Outline {
    protected AABB bb;

    public AABBOutline(AABB bb) {
        this.bb = bb;
    }

    public AABB getBounds() {
        return bb;
    }

    public void setBounds(AABB bb) {
        this.bb = bb;
    }
}
