// Stand-in for Minecraft's LevelChunkSection (not the real class): a 16x16x16 cube of block states (air until set).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    public static final int SECTION_WIDTH = 16;
    public static final int SECTION_HEIGHT = 16;
    public static final int SECTION_SIZE = 4096;
    private BlockState[] states;
    private short nonEmptyBlockCount;

    public LevelChunkSection() {
    }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState getBlockState(int x, int y, int z) {
        if (states == null) return Blocks.AIR.defaultBlockState();
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public FluidState getFluidState(int x, int y, int z) { return getBlockState(x, y, z).getFluidState(); }

    public BlockState setBlockState(int x, int y, int z, BlockState state) { return setBlockState(x, y, z, state, true); }

    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        // useLocks is ignored; Minecraft's section acquires its lock when it is true.
        if (states == null) {
            if (state.isAir()) return Blocks.AIR.defaultBlockState();
            states = new BlockState[SECTION_SIZE];
        }
        int i = index(x, y, z);
        BlockState old = states[i] == null ? Blocks.AIR.defaultBlockState() : states[i];
        states[i] = state;
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public PalettedContainer<BlockState> getStates() { return new PalettedContainer<>(this); }

    /** Whether any state of the section (air where nothing was set) matches. */
    boolean anyState(Predicate<BlockState> predicate) {
        if (states == null) return predicate.test(Blocks.AIR.defaultBlockState());
        boolean airTested = false;
        for (BlockState s : states) {
            if (s == null) {
                if (airTested) continue;
                airTested = true;
                s = Blocks.AIR.defaultBlockState();
            }
            if (predicate.test(s)) return true;
        }
        return false;
    }

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    /**
     * True for any non-air block; Minecraft counts only randomly ticking blocks and fluids.
     */
    public boolean isRandomlyTicking() { return !hasOnlyAir(); }

    public void recalcBlockCounts() {
        short n = 0;
        if (states != null) for (BlockState s : states) if (s != null && !s.isAir()) n++;
        nonEmptyBlockCount = n;
    }
}
