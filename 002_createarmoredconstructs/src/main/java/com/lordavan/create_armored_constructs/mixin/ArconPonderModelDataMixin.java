/*
 * Marks block model data in Ponder scenes from the arcon namespace as virtual. getModelData is
 * overridden on PonderLevel. When the scene is in that namespace and a block entity exists at the
 * position, the entity's model data is returned with VIRTUAL_PROPERTY set to true. Every other
 * case falls back to SchematicLevel's lookup.
 */
package com.lordavan.create_armored_constructs.mixin;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.render.VirtualRenderHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = PonderLevel.class, remap = false)
public abstract class ArconPonderModelDataMixin extends SchematicLevel {
    /**
     * This constructor only satisfies the extends clause, because a mixin class is never
     * instantiated itself.
     */
    protected ArconPonderModelDataMixin(BlockPos anchor, Level wrapped) {
        super(anchor, wrapped);
    }

    @Override
    public ModelData getModelData(BlockPos pos) {
        PonderLevel ponder = (PonderLevel) (Object) this;
        // A scene can be null, and in that case the default lookup is used.
        if (ponder.scene != null && "arcon".equals(ponder.scene.getNamespace())) {
            BlockEntity be = getBlockEntity(pos);
            if (be != null) {
                // derive builds a new copy, so the block entity's own model data never gains the
                // virtual flag.
                return be.getModelData().derive().with(VirtualRenderHelper.VIRTUAL_PROPERTY, true).build();
            }
        }
        return super.getModelData(pos);
    }
}
