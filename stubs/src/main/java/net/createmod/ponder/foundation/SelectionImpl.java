// Stand-in for Ponder's selection implementation (not the real class): an ordered set of positions.
package net.createmod.ponder.foundation;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class SelectionImpl implements Selection {
    private final Set<BlockPos> positions = new LinkedHashSet<>();

    public static SelectionImpl empty() {
        return new SelectionImpl();
    }

    public static SelectionImpl of(BlockPos pos) {
        SelectionImpl s = new SelectionImpl();
        s.positions.add(pos.immutable());
        return s;
    }

    public static SelectionImpl cuboid(int x, int y, int z, int x2, int y2, int z2) {
        SelectionImpl s = new SelectionImpl();
        for (int i = Math.min(x, x2); i <= Math.max(x, x2); i++)
            for (int j = Math.min(y, y2); j <= Math.max(y, y2); j++)
                for (int k = Math.min(z, z2); k <= Math.max(z, z2); k++)
                    s.positions.add(new BlockPos(i, j, k));
        return s;
    }

    @Override
    public Selection add(Selection other) {
        SelectionImpl s = copy();
        for (BlockPos pos : other) s.positions.add(pos);
        return s;
    }

    @Override
    public Selection substract(Selection other) {
        SelectionImpl s = copy();
        for (BlockPos pos : other) s.positions.remove(pos);
        return s;
    }

    @Override
    public SelectionImpl copy() {
        SelectionImpl s = new SelectionImpl();
        s.positions.addAll(positions);
        return s;
    }

    @Override
    public Vec3 getCenter() {
        if (positions.isEmpty()) return Vec3.ZERO;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : positions) {
            minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
        }
        return new Vec3((minX + maxX + 1) / 2.0, (minY + maxY + 1) / 2.0, (minZ + maxZ + 1) / 2.0);
    }

    @Override
    public boolean isEmpty() {
        return positions.isEmpty();
    }

    public int size() {
        return positions.size();
    }

    @Override
    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }

    @Override
    public Iterator<BlockPos> iterator() {
        return positions.iterator();
    }
}
