// Stand-in for Catnip's SchematicLevel (not the real class): a standalone level (blocks and block
// entities kept by the Level stand-in) tied to an anchor and the level it was made from.
package net.createmod.catnip.levelWrappers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.model.data.ModelData;

public class SchematicLevel extends Level {
    protected final Level world;
    public BlockPos anchor;

    public SchematicLevel(Level original) {
        this(BlockPos.ZERO, original);
    }

    public SchematicLevel(BlockPos anchor, Level original) {
        super(original == null ? Level.OVERWORLD : original.dimension(),
                original == null ? RegistryAccess.EMPTY : original.registryAccess(), true);
        this.anchor = anchor;
        this.world = original;
    }

    public Level getLevel() {
        return world;
    }

    public ModelData getModelData(BlockPos pos) {
        BlockEntity be = getBlockEntity(pos);
        return be != null ? be.getModelData() : ModelData.EMPTY;
    }
}
