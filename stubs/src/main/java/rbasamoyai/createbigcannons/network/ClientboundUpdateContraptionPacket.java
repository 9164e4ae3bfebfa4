// Stand-in for CBC's ClientboundUpdateContraptionPacket (not the real class): changed blocks of a contraption entity.
package rbasamoyai.createbigcannons.network;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public record ClientboundUpdateContraptionPacket(int entityId, Map<BlockPos, StructureBlockInfo> changes) implements RootPacket {
    public static ClientboundUpdateContraptionPacket entity(AbstractContraptionEntity entity, Map<BlockPos, StructureBlockInfo> changes) {
        return new ClientboundUpdateContraptionPacket(entity.getId(), Map.copyOf(changes));
    }

    /** What the client does on receipt: writes the changed blocks into the entity's contraption. */
    public void applyTo(AbstractContraptionEntity entity) {
        if (entity == null || entity.getContraption() == null) return;
        entity.getContraption().getBlocks().putAll(changes);
    }
}
