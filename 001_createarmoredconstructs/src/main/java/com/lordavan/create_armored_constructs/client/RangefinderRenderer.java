package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.RangefinderBlock;
import com.lordavan.create_armored_constructs.block.RangefinderBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Client-side block entity renderer for the Rangefinder's distance display.
 *
 * <p>Draws the measured distance as centered text on the screen, once facing front
 * and once mirrored for the back. Text color crossfades dim-to-bright with the
 * block entity's client brightness.</p>
 */
public class RangefinderRenderer implements BlockEntityRenderer<RangefinderBlockEntity> {

    // Screen quad coordinates (block units).
    private static final float SCREEN_LEFT_X   = 4.25f / 16f;
    private static final float SCREEN_RIGHT_X  = 11.75f / 16f;
    private static final float SCREEN_CENTER_X = 0.5f;
    private static final float SCREEN_TOP_Y    = 9.5f / 16f;
    private static final float SCREEN_HEIGHT   = 2.5f / 16f;

    // Depth offset of the text plane.
    private static final float SCREEN_Z = -(46.25f / 400f);

    // Scale from font pixels to block units.
    private static final float FONT_SCALE = 5f / 256f;

    private static final int DIGIT_COLOR_DIM    = 0xFF460808;
    private static final int DIGIT_COLOR_BRIGHT = 0xFFFF2A2A;

    public RangefinderRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(RangefinderBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof RangefinderBlock)) return;
        Direction facing = state.getValue(RangefinderBlock.FACING);

        float brightness = lerp(be.clientPrevBrightness, be.clientBrightness, partialTick);
        // Animate displayed distance only between two valid values — a negative
        // value is the idle sentinel and must not be blended. Snap when either
        // endpoint is idle.
        float displayedDist = be.clientDisplayedDistance < 0f
                ? -1f
                : lerp(be.clientPrevDisplayedDistance < 0f
                        ? be.clientDisplayedDistance
                        : be.clientPrevDisplayedDistance,
                        be.clientDisplayedDistance, partialTick);

        String text = formatDistance(displayedDist);
        int color = lerpColor(DIGIT_COLOR_DIM, DIGIT_COLOR_BRIGHT, brightness);

        Font font = Minecraft.getInstance().font;

        // Rotate around the block center to match the facing.
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(-0.5, -0.5, -0.5);

        // Move to the screen's center and flip around X so the text reads upright.
        pose.translate(SCREEN_CENTER_X, SCREEN_TOP_Y, SCREEN_Z);
        pose.mulPose(Axis.XP.rotationDegrees(180f));
        pose.scale(FONT_SCALE, FONT_SCALE, FONT_SCALE);

        // Shift left by half text width so the text is centered horizontally.
        int textWidth = font.width(text);
        float halfWidth = textWidth * 0.5f;
        pose.translate(-halfWidth, 0, 0);

        // Front side.
        Matrix4f matrixFront = pose.last().pose();
        font.drawInBatch(text, 0f, 0f, color, true,
                matrixFront, buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);

        // Back side: translate along local +X (the text-advance axis) by one
        // text width, then rotate so the text reads normally when viewed from behind.
        pose.translate(textWidth, 0, 0);
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        Matrix4f matrixBack = pose.last().pose();
        font.drawInBatch(text, 0f, 0f, color, true,
                matrixBack, buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);

        pose.popPose();
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static int lerpColor(int dim, int bright, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int a = 0xFF;
        int r = (int) lerp((dim >> 16) & 0xFF, (bright >> 16) & 0xFF, t);
        int g = (int) lerp((dim >> 8) & 0xFF, (bright >> 8) & 0xFF, t);
        int b = (int) lerp(dim & 0xFF, bright & 0xFF, t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static String formatDistance(float d) {
        if (d < 0f) return "---";
        if (d >= 100f) return Integer.toString(Math.round(d));
        return String.format("%.1f", d);
    }

    @Override
    public boolean shouldRenderOffScreen(RangefinderBlockEntity be) {
        return false;
    }

    @Override
    public int getViewDistance() {
        return 32;
    }
}
