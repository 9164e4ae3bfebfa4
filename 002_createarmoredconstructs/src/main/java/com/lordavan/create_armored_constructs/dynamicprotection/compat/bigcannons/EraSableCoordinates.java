/*
 * Maps a world-space hit and velocity into the frame of the Sable sub-level holding a platform, if
 * any.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.compat.bigcannons;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class EraSableCoordinates {
    private EraSableCoordinates() {}

    public record Contact(Vec3 hit, Vec3 velocity, Vec3 effect) {}

    /**
     * Outside a sub-level, all three fields are the inputs unchanged. Inside one, hit is in
     * sub-level space, velocity is rotated by the inverse normal transform, and effect is the hit
     * mapped back to world space.
     */
    public static Contact contact(BlockEntity mount, Vec3 globalHit, Vec3 globalVelocity) {
        SubLevel subLevel = Sable.HELPER.getContaining(mount);
        if (subLevel == null) return new Contact(globalHit, globalVelocity, globalHit);
        Pose3d logical = subLevel.logicalPose();
        // A hit within 4 blocks of the block is taken to be in sub-level coordinates already
        boolean alreadyLocal = globalHit.distanceToSqr(Vec3.atCenterOf(mount.getBlockPos())) < 16.0;
        Vec3 hit = alreadyLocal ? globalHit : logical.transformPositionInverse(globalHit);
        return new Contact(hit, logical.transformNormalInverse(globalVelocity), logical.transformPosition(hit));
    }
}
