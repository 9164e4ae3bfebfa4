// Stand-in for Minecraft's PalettedContainer (not the real class): a read view of a section's block states.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class PalettedContainer<T> {
    private final LevelChunkSection section;

    PalettedContainer(LevelChunkSection section) {
        this.section = section;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) section.getBlockState(x, y, z);
    }

    /** Whether any value held (air included where nothing was set) matches. */
    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> predicate) {
        return section.anyState(state -> predicate.test((T) state));
    }
}
