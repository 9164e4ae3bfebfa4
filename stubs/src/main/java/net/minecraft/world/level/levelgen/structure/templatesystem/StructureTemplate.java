// Stand-in for Minecraft's StructureTemplate (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class StructureTemplate {
    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
        @Override
        public String toString() { return String.format("<StructureBlockInfo | %s | %s | %s>", pos, state, nbt); }
    }
}
