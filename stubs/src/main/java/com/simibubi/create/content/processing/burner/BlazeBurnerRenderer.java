// Stand-in for Create's BlazeBurnerRenderer (not the real class): drawing does nothing.
package com.simibubi.create.content.processing.burner;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlazeBurnerRenderer {
    /**
     * Draws nothing in this stub, unlike Create, where it renders the blaze burner.
     */
    public static void renderShared(PoseStack ms, PoseStack modelTransform, MultiBufferSource bufferSource, Level level,
                                    BlockState blockState, BlazeBurnerBlock.HeatLevel heatLevel, float animation,
                                    float horizontalAngle, boolean canDrawFlame, boolean drawGoggles, PartialModel drawHat,
                                    int hashCode) {
    }
}
