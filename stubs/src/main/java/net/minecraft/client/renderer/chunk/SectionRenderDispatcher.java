// Stand-in for Minecraft's SectionRenderDispatcher (not the real class): plain section records; no
// chunk meshing.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class SectionRenderDispatcher {
    public SectionRenderDispatcher() {}

    public void blockUntilClear() {}

    public void dispose() {}

    public static class RenderSection {
        public final int index;
        private final BlockPos.MutableBlockPos origin = new BlockPos.MutableBlockPos(-1, -1, -1);
        private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
        private boolean dirty = true;

        public RenderSection(int index, int x, int y, int z) {
            this.index = index;
            setOrigin(x, y, z);
        }

        public void setOrigin(int x, int y, int z) {
            origin.set(x, y, z);
            bb = new AABB(x, y, z, x + 16, y + 16, z + 16);
        }

        public BlockPos getOrigin() { return origin; }
        public AABB getBoundingBox() { return bb; }
        /**
         * Ignores playerChanged; the game also records whether a player caused the change.
         */
        public void setDirty(boolean playerChanged) { dirty = true; }
        public void setNotDirty() { dirty = false; }
        public boolean isDirty() { return dirty; }
    }
}
