/*
 * Copycat model that builds a blowout panel from slices of the copied material's quads.
 * getRenderTypes reports the material's render types. getCroppedQuads cuts two slices of the
 * material along the panel's facing and joins them into one slab.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatModel;
import com.simibubi.create.foundation.model.BakedModelHelper;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Copycat model for blowout panels: renders the material as two thin plates,
 * one on each side of the block along the panel's facing.
 */
public final class BlowoutPanelModel extends CopycatModel {
    public BlowoutPanelModel(BakedModel template) {
        super(template);
    }

    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData modelData) {
        var material = getMaterial(modelData);
        // The bare copycat base uses cutout mipped rendering; any other material reports its own
        // model's render types.
        if (AllBlocks.COPYCAT_BASE.has(material))
            return ChunkRenderTypeSet.of(RenderType.cutoutMipped());
        return getModelOf(material).getRenderTypes(material, rand, ModelData.EMPTY);
    }

    @Override
    protected List<BakedQuad> getCroppedQuads(BlockState state, Direction side, RandomSource rand, BlockState material, ModelData data, RenderType type) {
        var quads = new ArrayList<BakedQuad>();
        var facing = state.getValue(BlowoutPanelBlock.FACING);
        Vec3 normal = Vec3.atLowerCornerOf(facing.getNormal());
        // thickness becomes a fraction of a block: a value of 4 gives t = 0.125.
        double thickness = BlowoutPanelBlock.thickness(state) / 32.0;
        // contract trims the side the normal points to, so for a +X facing with t = 0.125 bounds
        // covers x 0 to 0.125 and opposite covers x 0.875 to 1.
        AABB bounds = new AABB(0, 0, 0, 1, 1, 1).contract(normal.x * (1 - thickness), normal.y * (1 - thickness), normal.z * (1 - thickness));
        AABB opposite = bounds.move(normal.scale(1 - thickness));
        // With t = 0.125 the shift is −0.75 along the normal, moving the far slice from 0.875 back
        // to 0.125 so it lies against the near slice.
        Vec3 shift = normal.scale(-(1 - 2 * thickness));

        for (BakedQuad quad : getModelOf(material).getQuads(material, side, rand, data, type)) {
            // Each quad may go into both slices. Quads pointing along facing are left out of the
            // near slice, and quads pointing the opposite way are left out of the far one, so the
            // face where the two slices meet is not drawn.
            if (quad.getDirection() != facing)
                quads.add(BakedQuadHelper.cloneWithCustomGeometry(quad, BakedModelHelper.cropAndMove(quad.getVertices(), quad.getSprite(), bounds, Vec3.ZERO)));
            if (quad.getDirection() != facing.getOpposite())
                quads.add(BakedQuadHelper.cloneWithCustomGeometry(quad, BakedModelHelper.cropAndMove(quad.getVertices(), quad.getSprite(), opposite, shift)));
        }
        return quads;
    }
}
