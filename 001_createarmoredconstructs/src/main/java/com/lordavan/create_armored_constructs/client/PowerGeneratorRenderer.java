/*
 * Draws the generator's shaft model as a Create kinetic part: the cached shaft buffer first gets
 * the standard spin from the block entity's rotation, then is turned on Y to match the block's
 * facing, then tilted 45 degrees about Z, and is finally written into the block entity's render
 * type buffer.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.PowerGeneratorBlock;
import com.lordavan.create_armored_constructs.block.PowerGeneratorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class PowerGeneratorRenderer extends KineticBlockEntityRenderer<PowerGeneratorBlockEntity> {
    public PowerGeneratorRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(PowerGeneratorBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        // Skips drawing if the state is not a power generator, because reading FACING from a state
        // without that property would throw.
        if (state.getBlock() instanceof PowerGeneratorBlock == false) return;

        Direction dir = state.getValue(PowerGeneratorBlock.FACING);
        // Maps facing to a Y turn in degrees, e.g. EAST gives 270 and then about 4.71 radians;
        // NORTH and any other direction take 0.
        float yRotDeg = switch (dir) {
            case SOUTH -> 180f;
            case EAST -> 270f;
            case WEST -> 90f;
            default -> 0f;
        };
        float yRotRad = (float) Math.toRadians(yRotDeg);

        SuperByteBuffer shaft = CachedBuffers.partial(ArconBlockPartials.POWER_GENERATOR_SHAFT, state);
        RenderType renderType = this.getRenderType(be, state);

        standardKineticRotationTransform(shaft, be, light);

        shaft.rotateCentered(yRotRad, Direction.Axis.Y);

        // The 45 degree tilt about Z is fixed and does not change with facing or speed.
        shaft.rotateCentered((float) Math.toRadians(45.0), Direction.Axis.Z);

        shaft.renderInto(ms, buffer.getBuffer(renderType));
    }
}
