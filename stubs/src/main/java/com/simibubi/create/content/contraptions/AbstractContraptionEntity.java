// Stand-in for Create's AbstractContraptionEntity (not the real class): an entity carrying a
// contraption; local and world vectors convert through its position and rotation.
package com.simibubi.create.content.contraptions;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    public AbstractContraptionEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    public Contraption getContraption() {
        return contraption;
    }

    public void setContraption(Contraption contraption) {
        this.contraption = contraption;
        if (contraption != null) contraption.entity = this;
    }

    /** Rotation of a vector in contraption space (about the block centre); identity unless overridden. */
    public Vec3 applyRotation(Vec3 localPos, float partialTicks) {
        return localPos;
    }

    /**
     * Identity here too, while in Create both applyRotation and reverseRotation are abstract and
     * each contraption entity supplies its own rotation, so toGlobalVector and toLocalVector only
     * shift by the anchor and block centre in this stub.
     */
    public Vec3 reverseRotation(Vec3 localPos, float partialTicks) {
        return localPos;
    }

    public Vec3 getAnchorVec() {
        return position();
    }

    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        Vec3 rotationOffset = VecHelper.getCenterOf(BlockPos.ZERO);
        localVec = localVec.subtract(rotationOffset);
        localVec = applyRotation(localVec, partialTicks);
        return localVec.add(rotationOffset).add(getAnchorVec());
    }

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        Vec3 rotationOffset = VecHelper.getCenterOf(BlockPos.ZERO);
        globalVec = globalVec.subtract(getAnchorVec()).subtract(rotationOffset);
        globalVec = reverseRotation(globalVec, partialTicks);
        return globalVec.add(rotationOffset);
    }

    public void setBlock(BlockPos localPos, StructureBlockInfo newInfo) {
        if (contraption != null) contraption.getBlocks().put(localPos, newInfo);
    }

    @Override
    public void tick() {
        if (contraption == null) {
            discard();
            return;
        }
        super.tick();
    }
}
