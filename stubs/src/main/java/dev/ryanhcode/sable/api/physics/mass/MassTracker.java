// Stand-in for Sable's MassTracker (not the real class): mass, centre of mass and inertia tensor computed from the blocks of a box.
package dev.ryanhcode.sable.api.physics.mass;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.physics.config.block_properties.PhysicsBlockPropertyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class MassTracker {
    private double mass;
    private Vector3d centerOfMass;
    private final Matrix3d inertiaTensor = new Matrix3d().zero();

    public MassTracker() {
    }

    /** Sums every block in the (inclusive) box; blocks are unit cubes centred at pos + 0.5. */
    public static MassTracker build(BlockGetter getter, BoundingBox3ic bounds) {
        MassTracker tracker = new MassTracker();
        if (getter == null || bounds == null || bounds.volume() <= 0) return tracker;
        double total = 0, cx = 0, cy = 0, cz = 0;
        // second moments about the origin
        double xx = 0, yy = 0, zz = 0, xy = 0, xz = 0, yz = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++)
            for (int y = bounds.minY(); y <= bounds.maxY(); y++)
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    pos.set(x, y, z);
                    BlockState state = getter.getBlockState(pos);
                    if (state == null || state.isAir()) continue;
                    double m = PhysicsBlockPropertyHelper.getMass(getter, pos, state);
                    if (!(m > 0) || !Double.isFinite(m)) continue;
                    double px = x + 0.5, py = y + 0.5, pz = z + 0.5;
                    total += m;
                    cx += m * px; cy += m * py; cz += m * pz;
                    xx += m * px * px; yy += m * py * py; zz += m * pz * pz;
                    xy += m * px * py; xz += m * px * pz; yz += m * py * pz;
                }
        tracker.mass = total;
        if (total <= 0) return tracker;
        cx /= total; cy /= total; cz /= total;
        tracker.centerOfMass = new Vector3d(cx, cy, cz);
        // shift second moments to the centre of mass
        double sxx = xx - total * cx * cx, syy = yy - total * cy * cy, szz = zz - total * cz * cz;
        double sxy = xy - total * cx * cy, sxz = xz - total * cx * cz, syz = yz - total * cy * cz;
        double cube = total / 6.0; // each unit cube adds m/6 about its own centre
        tracker.inertiaTensor.set(
            syy + szz + cube, -sxy, -sxz,
            -sxy, sxx + szz + cube, -syz,
            -sxz, -syz, sxx + syy + cube);
        return tracker;
    }

    public double getMass() {
        return mass;
    }

    /** Null for an empty body. */
    public Vector3dc getCenterOfMass() {
        return centerOfMass;
    }

    public Matrix3dc getInertiaTensor() {
        return inertiaTensor;
    }
}
