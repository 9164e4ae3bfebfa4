// Stand-in for Ponder's SceneBuildingUtil implementation (not the real class): selections and
// points computed for real within the scene bounds.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.scene.PositionUtil;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.api.scene.SelectionUtil;
import net.createmod.ponder.api.scene.VectorUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

public class PonderSceneBuildingUtil implements SceneBuildingUtil {
    private final Selections select;
    private final Vectors vector = new Vectors();
    private final Positions grid = new Positions();

    public PonderSceneBuildingUtil(int sizeX, int sizeY, int sizeZ) {
        this.select = new Selections(sizeX, sizeY, sizeZ);
    }

    @Override public SelectionUtil select() { return select; }
    @Override public VectorUtil vector() { return vector; }
    @Override public PositionUtil grid() { return grid; }

    public static class Positions implements PositionUtil {
        @Override public BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }
        @Override public BlockPos zero() { return BlockPos.ZERO; }
    }

    public static class Vectors implements VectorUtil {
        @Override public Vec3 centerOf(int x, int y, int z) { return centerOf(new BlockPos(x, y, z)); }
        @Override public Vec3 centerOf(BlockPos pos) { return Vec3.atCenterOf(pos); }
        @Override public Vec3 topOf(int x, int y, int z) { return blockSurface(new BlockPos(x, y, z), Direction.UP); }
        @Override public Vec3 topOf(BlockPos pos) { return blockSurface(pos, Direction.UP); }
        @Override public Vec3 blockSurface(BlockPos pos, Direction face) { return blockSurface(pos, face, 0); }

        @Override
        public Vec3 blockSurface(BlockPos pos, Direction face, float margin) {
            return centerOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(.5f + margin));
        }

        @Override public Vec3 of(double x, double y, double z) { return new Vec3(x, y, z); }
    }

    public static class Selections implements SelectionUtil {
        private final int sizeX, sizeY, sizeZ;

        public Selections(int sizeX, int sizeY, int sizeZ) {
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
        }

        @Override public Selection everywhere() { return SelectionImpl.cuboid(0, 0, 0, sizeX - 1, sizeY - 1, sizeZ - 1); }
        @Override public Selection position(int x, int y, int z) { return SelectionImpl.of(new BlockPos(x, y, z)); }
        @Override public Selection position(BlockPos pos) { return SelectionImpl.of(pos); }
        @Override public Selection fromTo(int x, int y, int z, int x2, int y2, int z2) { return SelectionImpl.cuboid(x, y, z, x2, y2, z2); }
        @Override public Selection fromTo(BlockPos a, BlockPos b) { return fromTo(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ()); }
        @Override public Selection column(int x, int z) { return SelectionImpl.cuboid(x, 1, z, x, sizeY - 1, z); }
        @Override public Selection layer(int y) { return layers(y, 1); }
        @Override public Selection layersFrom(int y) { return layers(y, Math.max(0, sizeY - y)); }
        /**
         * Here the height is not capped at the top of the scene, unlike Ponder, which takes the
         * smaller of height and the room left above y. For example, with sizeY 5, layers(3, 4)
         * reaches y 6 in this stub, where Ponder stops at y 4.
         */
        @Override public Selection layers(int y, int height) { return height <= 0 ? SelectionImpl.empty() : SelectionImpl.cuboid(0, y, 0, sizeX - 1, y + height - 1, sizeZ - 1); }

        @Override
        public Selection cuboid(BlockPos origin, Vec3i size) {
            return SelectionImpl.cuboid(origin.getX(), origin.getY(), origin.getZ(),
                    origin.getX() + size.getX(), origin.getY() + size.getY(), origin.getZ() + size.getZ());
        }
    }
}
