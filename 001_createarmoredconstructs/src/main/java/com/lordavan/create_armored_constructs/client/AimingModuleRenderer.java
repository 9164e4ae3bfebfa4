/*
 * Renders the aiming module's block entity: three button models pushed in by their press
 * animation, and a layered monitor image on the block's front face. The monitor appears only when
 * AimingModeManager is active and targets this module, and the module's paired camera is a powered
 * OpticalObservationUnitBlockEntity. The screen layers are stacked at small depth steps, from back
 * to front: a scrolling noise pattern, the blurred AimingScreenTarget texture, a crosshair that
 * grows with zoom, and a translucent decal cut from the block texture. Blur, zoom, noise factor
 * and thermal fade are read from the manager each frame, and the fade dims every layer except the
 * decal. All drawing happens inside one pushed pose, turned to match the block's FACING, and every
 * exit from render pops that pose. Helpers also build a four-digit seven-segment rangefinder
 * readout, using a rangefinder found through the paired camera.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.AimingModuleBlock;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.CrosshairPattern;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlockEntity;
import com.lordavan.create_armored_constructs.block.RangefinderBlockEntity;
import com.lordavan.create_armored_constructs.client.aiming.AimingModeManager;
import com.lordavan.create_armored_constructs.client.aiming.AimingScreenTarget;
import com.lordavan.create_armored_constructs.client.aiming.AimingWorldCapture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Holds no instance state; every helper is static and receives the matrix and buffers it draws
 * into.
 */
public final class AimingModuleRenderer implements BlockEntityRenderer<AimingModuleBlockEntity> {

    /**
     * Noise texture that drawAnimatedPattern scrolls and jitters behind the camera image.
     */
    private static final ResourceLocation PATTERN_TEX =
            ResourceLocation.fromNamespaceAndPath("arcon", "textures/misc/crt_pattern.png");
    /**
     * Crosshair texture; quadCrt maps it once across each quad, using UV 0..1.
     */
    private static final ResourceLocation CROSSHAIR_TEX =
            ResourceLocation.fromNamespaceAndPath("arcon", "textures/gui/crosshair_pattern_01.png");
    private static final ResourceLocation AIMING_MODULE_TEX =
            ResourceLocation.fromNamespaceAndPath("arcon", "textures/block/aiming_module.png");
    /**
     * Base alpha of the noise layer, before a per-frame jitter of up to +19 is added and the
     * result is scaled by fade and noise factor.
     */
    private static final int PATTERN_ALPHA = 170;

    /**
     * Standalone models looked up by location each frame; if one is not loaded,
     * renderAnimatedButton gets the missing model and skips that button.
     */
    private static final net.minecraft.client.resources.model.ModelResourceLocation BUTTON_03_MODEL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_03"));
    private static final net.minecraft.client.resources.model.ModelResourceLocation BUTTON_04_MODEL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_04"));
    private static final net.minecraft.client.resources.model.ModelResourceLocation BUTTON_05_MODEL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_05"));
    /**
     * A press value of 1 shifts the button 2/64 of a block (0.03125) along local z; 0.5 shifts it
     * 0.015625.
     */
    private static final float BUTTON_PRESS_DEPTH = 2.0f / 64.0f;

    /**
     * A blur value of 1 maps to a shader radius of 0.03; a blur of 0.5 gives 0.015.
     */
    private static final float BLUR_MAX_RADIUS = 0.03f;

    public AimingModuleRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(AimingModuleBlockEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        // While a world capture is running, this renderer draws nothing, not even the buttons.
        if (AimingWorldCapture.isCapturing()) return;

        Direction facing = be.getBlockState().getValue(AimingModuleBlock.FACING);

        pose.pushPose();
        // Rotates about the block centre. NORTH has toYRot 180, which gives no rotation, and SOUTH
        // has 0, which gives 180°, so the model space is authored facing north.
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(-0.5, -0.5, -0.5);

        // animated mechanical buttons.
        renderAnimatedButton(be, partialTick, pose, buffers, packedLight, packedOverlay,
                BUTTON_03_MODEL, be.getButton3Press().getValue(partialTick));
        renderAnimatedButton(be, partialTick, pose, buffers, packedLight, packedOverlay,
                BUTTON_04_MODEL, be.getButton4Press().getValue(partialTick));
        renderAnimatedButton(be, partialTick, pose, buffers, packedLight, packedOverlay,
                BUTTON_05_MODEL, be.getButton5Press().getValue(partialTick));

        // The buttons were already drawn, so they animate on every module even when no screen
        // shows.
        AimingModeManager mgr = AimingModeManager.get();
        // Only the single position the manager targets gets a screen; every other module shows
        // just its buttons.
        boolean drawScreen = mgr.isActive()
                && be.getBlockPos() != null && be.getBlockPos().equals(mgr.getTargetPos());
        // Each early return pops the pose pushed above, so the caller's stack stays balanced.
        if (!drawScreen) { pose.popPose(); return; }

        // The screen covers 3/16 to 13/16 on both axes, which is 10 of the face's 16 pixels.
        float min = 3f / 16f;
        float max = 13f / 16f;
        // Each layer sits 0.001 further toward local -z than the one before it, out in front of
        // the face: noise, then camera image, then crosshair, then the decal 0.0005 beyond, so
        // later layers cover earlier ones.
        float zNoise  = -0.0963125f;
        float zFbo    = -0.097312495f;
        float zCrosshair   = -0.0983125f;
        Matrix4f m = pose.last().pose();
        // Full-bright packed light, so the screen ignores the block's light level; packedLight is
        // used only for the buttons.
        int light = 0xF000F0;
        
        boolean hasSignal = false;
        // A signal needs all of these: the module is powered, a paired camera position is set, a
        // level exists, and the block entity there is an optical observation unit that is itself
        // powered. If any link fails, the screen stays off.
        if (be.isPowered() && be.getPairedCamera() != null && be.getLevel() != null) {
            BlockEntity camBe = be.getLevel().getBlockEntity(be.getPairedCamera());
            if (camBe instanceof OpticalObservationUnitBlockEntity oou) {
                if (oou.isPowered()) hasSignal = true;
            }
        }
        
        if (!hasSignal) { pose.popPose(); return; }

        // The noise runs on wall-clock milliseconds rather than partialTick.
        long millis = System.currentTimeMillis();
        long timeTick = net.minecraft.client.Minecraft.getInstance().level != null
                ? net.minecraft.client.Minecraft.getInstance().level.getGameTime() : 0L;
        // Fade 1 draws the layers at full strength; fade 0 turns the noise, camera and crosshair
        // layers black with zero alpha.
        float fade = mgr.getThermalFade(partialTick);

        VertexConsumer overlayPattern = buffers.getBuffer(RenderType.entityTranslucent(PATTERN_TEX));
        drawAnimatedPattern(overlayPattern, m, min, max, zNoise, packedOverlay, light, timeTick, millis, fade);

        drawFboQuadBlurred(buffers, m, min, max, zFbo, mgr.getBlur(partialTick),
                packedOverlay, light, fade);

        float zoomT = mgr.getZoom(partialTick);
        // Zoom 0 gives scale 0.5, so halfSpan 0.3125 becomes 0.15625 and the crosshair spans
        // 0.34375..0.65625; zoom 1 fills the whole 3/16..13/16 screen.
        float scale = 0.5f + zoomT * 0.5f;
        float halfSpan = (max - min) / 2f;
        float scaledHalfSpan = halfSpan * scale;
        float cmin = 0.5f - scaledHalfSpan;
        float cmax = 0.5f + scaledHalfSpan;
        // Uses a different render type from the blurred camera quad, with position, UV and colour
        // vertices drawn by quadCrt.
        VertexConsumer overlayCrosshair = buffers.getBuffer(AimingBlurShader.renderTypeNoBlur(CROSSHAIR_TEX));
        drawCrosshairCrt(overlayCrosshair, m, cmin, cmax, zCrosshair, be.getCrosshairPattern(), fade);

        // overlays the aiming module textures on top of the CRT pattern and crosshair to make it look more like a monitor with a decal.
        float zOverlay = -0.0988125f;
        // The decal uses fixed white at alpha 100 and ignores fade, so it stays visible while the
        // other layers fade out.
        drawMonitorOverlay(buffers, m, min, max, zOverlay, packedOverlay, light);

        pose.popPose();
    }

    /**
     * Fetches the baked model for modelLoc and renders it with the block's own state in the cutout
     * buffer, pushed in by the given press amount.
     */
    private static void renderAnimatedButton(AimingModuleBlockEntity be, float partialTick,
                                             PoseStack pose, MultiBufferSource buffers,
                                             int packedLight, int packedOverlay,
                                             net.minecraft.client.resources.model.ModelResourceLocation modelLoc,
                                             float press) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.renderer.block.BlockRenderDispatcher bd = mc.getBlockRenderer();
        net.minecraft.client.resources.model.BakedModel model =
                bd.getBlockModelShaper().getModelManager().getModel(modelLoc);
        // If the model was not loaded, this returns without drawing, so a bad location shows no
        // button rather than the missing-model placeholder.
        if (model == bd.getBlockModelShaper().getModelManager().getMissingModel()) return;

        float depth = press * BUTTON_PRESS_DEPTH;

        pose.pushPose();

        // The offset is applied inside its own push/pop, so it moves only this button and not the
        // screen drawn afterward.
        pose.translate(0, 0, depth);

        bd.getModelRenderer().renderModel(
                pose.last(),
                buffers.getBuffer(RenderType.cutout()),
                be.getBlockState(),
                model,
                1f, 1f, 1f,
                packedLight, packedOverlay,
                ModelData.EMPTY,
                null);

        pose.popPose();
    }

    /**
     * Draws the captured view as a single quad with the blur render type; its vertices carry only
     * position, UV and colour.
     */
    private static void drawFboQuadBlurred(MultiBufferSource buffers, Matrix4f m,
                                           float min, float max, float z,
                                           float blur, int packedOverlay, int light, float fade) {
        // A negative blur clamps to radius 0, and the radius is set before the buffer is
        // requested.
        AimingBlurShader.setRadius(Math.max(0f, blur) * BLUR_MAX_RADIUS);
        VertexConsumer vc = buffers.getBuffer(
                AimingBlurShader.renderType(AimingScreenTarget.TEXTURE_ID));
        // Fade scales colour and alpha together; at fade 1 the image is untinted, with alpha 216,
        // about 85% opaque.
        int r = (int) (255 * fade);
        int g = (int) (255 * fade);
        int b = (int) (255 * fade);
        int alpha = (int) (216 * fade);
        // U runs from 1 at min x to 0 at max x, so this texture is mirrored horizontally compared
        // with the crosshair, whose U runs 0 to 1.
        vc.addVertex(m, min, min, z).setUv(1, 0).setColor(r, g, b, alpha);
        vc.addVertex(m, max, min, z).setUv(0, 0).setColor(r, g, b, alpha);
        vc.addVertex(m, max, max, z).setUv(0, 1).setColor(r, g, b, alpha);
        vc.addVertex(m, min, max, z).setUv(1, 1).setColor(r, g, b, alpha);
    }

    /**
     * Draws the full-screen noise quad. Its UVs shift each 30 ms frame and scroll continuously,
     * and its alpha flickers from frame to frame.
     */
    private static void drawAnimatedPattern(VertexConsumer vc, Matrix4f m,
                                            float min, float max, float z,
                                            int packedOverlay, int light, long gameTick,
                                            long millis, float fade) {
        // simple hash function for randomish noise based on time.
        long noiseFrame = millis / 30L;
        // noiseFrame changes every 30 ms. The multipliers 13, 17 and 19 seed randomNoise
        // differently, so the U offset, V jitter and alpha jump independently, with the offsets
        // ranging up to 2.
        float uOffset = (float)randomNoise(noiseFrame * 13) * 2f;
        float vJitter = (float)randomNoise(noiseFrame * 17) * 2f;
        // vScroll climbs from 0 to 1 every 4 seconds; for example, millis 5000 gives 1000/4000 =
        // 0.25.
        float vScroll = (float)(millis % 4000L) / 4000f;
        
        float u0 = uOffset;
        float u1 = uOffset + 1f;
        float v0 = vScroll + vJitter;
        float v1 = vScroll + vJitter + 1f;
        // Alpha is 170 plus up to 19 of jitter, before fade and the noise factor are applied.
        int currentAlpha = PATTERN_ALPHA + (int)(randomNoise(noiseFrame * 19) * 20f);

        int r = (int) (255 * fade);
        int g = (int) (255 * fade);
        int b = (int) (255 * fade);
        // The product is capped at 255, so a noise factor above 1 cannot overflow the colour byte.
        int alpha = Math.min(255, (int) (currentAlpha * fade * com.lordavan.create_armored_constructs.client.aiming.AimingModeManager.get().getNoiseFactor()));

        vc.addVertex(m, min, min, z).setColor(r, g, b, alpha)
                .setUv(u0, v0).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
        vc.addVertex(m, max, min, z).setColor(r, g, b, alpha)
                .setUv(u1, v0).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
        vc.addVertex(m, max, max, z).setColor(r, g, b, alpha)
                .setUv(u1, v1).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
        vc.addVertex(m, min, max, z).setColor(r, g, b, alpha)
                .setUv(u0, v1).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
    }

    /**
     * Draws a crosshair with an outline: four shadow copies offset left, right, down and up, then
     * the main quad on top, all at full alpha. It uses the entity vertex format through quad.
     */
    private static void drawCrosshair(VertexConsumer vc, Matrix4f m,
                                      float min, float max, float z, int packedOverlay,
                                      int light, CrosshairPattern pattern) {
        float span = max - min;
        // The outline offset is 1/256 of the span; for the full 0.625 screen span, that is about
        // 0.00244.
        float off = span / 256f;
        int sr = (int) (pattern.shadowRf() * 255);
        int sg = (int) (pattern.shadowGf() * 255);
        int sb = (int) (pattern.shadowBf() * 255);
        int mr = (int) (pattern.mainRf() * 255);
        int mg = (int) (pattern.mainGf() * 255);
        int mb = (int) (pattern.mainBf() * 255);
        // Adding 0.0001 moves the shadow toward the block face, behind the main quad.
        float zShadow = z + 0.0001f;
        // shadow
        quad(vc, m, min - off, min, max - off, max, zShadow, sr, sg, sb, 255, packedOverlay, light);
        quad(vc, m, min + off, min, max + off, max, zShadow, sr, sg, sb, 255, packedOverlay, light);
        quad(vc, m, min, min - off, max, max - off, zShadow, sr, sg, sb, 255, packedOverlay, light);
        quad(vc, m, min, min + off, max, max + off, zShadow, sr, sg, sb, 255, packedOverlay, light);
        // main
        quad(vc, m, min, min, max, max, z, mr, mg, mb, 255, packedOverlay, light);
    }

    /**
     * Does the same as drawCrosshair, but multiplies the colours and alpha by fade and writes
     * position, UV and colour only through quadCrt.
     */
    private static void drawCrosshairCrt(VertexConsumer vc, Matrix4f m,
                                         float min, float max, float z,
                                         CrosshairPattern pattern, float fade) {
        float span = max - min;
        float off = span / 256f;
        int sr = (int) (pattern.shadowRf() * 255 * fade);
        int sg = (int) (pattern.shadowGf() * 255 * fade);
        int sb = (int) (pattern.shadowBf() * 255 * fade);
        int mr = (int) (pattern.mainRf() * 255 * fade);
        int mg = (int) (pattern.mainGf() * 255 * fade);
        int mb = (int) (pattern.mainBf() * 255 * fade);
        int alpha = (int) (255 * fade);
        float zShadow = z + 0.0001f;
        // shadow
        quadCrt(vc, m, min - off, min, max - off, max, zShadow, sr, sg, sb, alpha);
        quadCrt(vc, m, min + off, min, max + off, max, zShadow, sr, sg, sb, alpha);
        quadCrt(vc, m, min, min - off, max, max - off, zShadow, sr, sg, sb, alpha);
        quadCrt(vc, m, min, min + off, max, max + off, zShadow, sr, sg, sb, alpha);
        // main
        quadCrt(vc, m, min, min, max, max, z, mr, mg, mb, alpha);
    }

    /** Quad for drawCrosshairCrt() — position (3) + color (4) + UV (2). No normals. */
    private static void quadCrt(VertexConsumer vc, Matrix4f m,
                                float x0, float y0, float x1, float y1, float z, int r, int g, int b, int a) {
        vc.addVertex(m, x0, y0, z).setUv(0, 0).setColor(r, g, b, a);
        vc.addVertex(m, x1, y0, z).setUv(1, 0).setColor(r, g, b, a);
        vc.addVertex(m, x1, y1, z).setUv(1, 1).setColor(r, g, b, a);
        vc.addVertex(m, x0, y1, z).setUv(0, 1).setColor(r, g, b, a);
    }

    /** Draws a region of aiming_module.png over the screen as a translucent overlay. */
    private static void drawMonitorOverlay(MultiBufferSource buffers, Matrix4f m,
                                           float min, float max, float z,
                                           int packedOverlay, int light) {
        // Samples a 5×5-pixel region of the 64-pixel block texture: U 24..29 and V 12..17.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(AIMING_MODULE_TEX));
        // U 24-29, V 12-17 px on a 64-pixel grid.
        float u0 = 24f / 64f, u1 = 29f / 64f;
        float v0 = 12f / 64f, v1 = 17f / 64f;
        // Alpha 100 is about 39% opacity, over untinted white.
        int alpha = 100;
        vc.addVertex(m, min, min, z).setColor(255, 255, 255, alpha).setUv(u0, v0).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
        vc.addVertex(m, max, min, z).setColor(255, 255, 255, alpha).setUv(u1, v0).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
        vc.addVertex(m, max, max, z).setColor(255, 255, 255, alpha).setUv(u1, v1).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
        vc.addVertex(m, min, max, z).setColor(255, 255, 255, alpha).setUv(u0, v1).setOverlay(packedOverlay).setLight(light).setNormal(0f, 0f, -1f);
    }

    /**
     * Mixes the seed with shifts, XORs and a multiply, then keeps the low 32 bits. It takes their
     * absolute value modulo 10000 and divides by 10000, giving a fraction in steps of 0.0001.
     */
    private static float randomNoise(long seed) {
        seed = (seed ^ 0x3DL) ^ (seed >>> 16);
        seed += seed << 3;
        seed ^= seed >>> 4;
        seed *= 0x27d4eb2dL;
        seed ^= seed >>> 15;
        return (Math.abs((int)seed) % 10000) / 10000f;
    }

    /**
     * Quad in the entity vertex format: colour, UV 0..1, overlay, light, and a normal along local
     * -z.
     */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             float x0, float y0, float x1, float y1, float z, int r, int g, int b, int a, int packedOverlay, int light) {
        vc.addVertex(m, x0, y0, z).setColor(r, g, b, a).setUv(0, 0)
          .setOverlay(packedOverlay).setLight(light).setNormal(0, 0, -1);
        vc.addVertex(m, x1, y0, z).setColor(r, g, b, a).setUv(1, 0)
          .setOverlay(packedOverlay).setLight(light).setNormal(0, 0, -1);
        vc.addVertex(m, x1, y1, z).setColor(r, g, b, a).setUv(1, 1)
          .setOverlay(packedOverlay).setLight(light).setNormal(0, 0, -1);
        vc.addVertex(m, x0, y1, z).setColor(r, g, b, a).setUv(0, 1)
          .setOverlay(packedOverlay).setLight(light).setNormal(0, 0, -1);
    }

    /**
     * Draws the rangefinder readout, 4 digits for up to 9999 blocks.
     * Displays "0000" while the rangefinder is warming up, and "----" when it has no distance reading.
     */
    private static void drawRangefinderReadout(PoseStack pose, MultiBufferSource buffers, AimingModuleBlockEntity be, float partialTick, float fade) {
        // Needs a client level and a rangefinder reached through the paired camera; otherwise
        // nothing is drawn.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return;
        RangefinderBlockEntity rfBe = findPairedRangefinder(be, mc.level);
        if (rfBe == null) return;
        
        AimingModeManager mgr = AimingModeManager.get();
        int[] digits = new int[4];
        // Until the manager reports warm-up, all four digits read 0.
        if (!mgr.isRangefinderWarmedUp()) {
            for (int i = 0; i < 4; i++) digits[i] = 0;
        } else {
            float prev = rfBe.clientPrevDisplayedDistance;
            float curr = rfBe.clientDisplayedDistance;
            // Interpolates between the last two displayed distances; for example, prev 100, curr
            // 110 and partialTick 0.5 give 105. If either value is negative, curr is used
            // unchanged.
            float d = (curr < 0 || prev < 0) ? curr : prev + (curr - prev) * partialTick;
            
            // A negative distance means no reading, and -1 draws a dash on every digit.
            if (d < 0) {
                for (int i = 0; i < 4; i++) digits[i] = -1;
            } else {
                // The value is rounded and clamped to 0..9999. For example, 1234.6 becomes 1235,
                // giving digits 1, 2, 3, 5; 12000 shows as 9999.
                int meters = Math.max(0, Math.min(9999, Math.round(d)));
                digits[0] = (meters / 1000) % 10;
                digits[1] = (meters / 100) % 10;
                digits[2] = (meters / 10) % 10;
                digits[3] = meters % 10;
            }
        }
        
        // The four digits of width 0.06 with 0.015 gaps total 0.285, so the row starts at x =
        // 0.3575, centred on 0.5, with its vertical centre at y = 0.27.
        float y = 0.270f;
        float zText = -0.0993125f;
        float w = 0.060f;
        float h = 0.100f;
        float gap = 0.015f;
        float totalW = w * 4 + gap * 3;
        float x = 0.5f - totalW / 2f;
        
        Matrix4f m = pose.last().pose();
        com.mojang.blaze3d.vertex.VertexConsumer solidVc = buffers.getBuffer(AimingBlurShader.solidColor());
        
        float pad = 0.020f;
        int bgAlpha = Math.max(0, Math.min(180, (int)(180 * fade))); // ~70% opacity for the black plate
        // A black plate, padded 0.02 on each side, sits 0.0001 behind the digits; its alpha is 180
        // × fade, clamped to 0..180.
        quadSolid(solidVc, m, x - pad, y - h/2 - pad, x + totalW + pad, y + h/2 + pad, zText + 0.0001f, 0, 0, 0, bgAlpha);
        
        int alpha = Math.max(0, Math.min(255, (int)(255 * fade)));
        // Digit colour is RGB 85, 255, 85; alpha follows fade, clamped to 0..255.
        int dr = 85, dg = 255, db = 85; 
        
        for (int i = 0; i < 4; i++) {
            float dx = x + i * (w + gap);
            drawSevenSegment(solidVc, m, dx, y - h/2, w, h, zText, digits[i], dr, dg, db, alpha);
        }
    }
    
    /**
     * Writes position and colour only, to match the solid-colour render type.
     */
    private static void quadSolid(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, float z, int r, int g, int b, int a) {
        vc.addVertex(m, x0, y0, z).setColor(r, g, b, a);
        vc.addVertex(m, x1, y0, z).setColor(r, g, b, a);
        vc.addVertex(m, x1, y1, z).setColor(r, g, b, a);
        vc.addVertex(m, x0, y1, z).setColor(r, g, b, a);
    }
    
    /**
     * Draws one digit as up to seven bars inside a w × h cell whose bottom-left corner is (x, y).
     * Bar thickness is 12% of h, and the ends are inset by half that.
     */
    private static void drawSevenSegment(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h, float z, int digit, int r, int g, int b, int a) {
        float t = h * 0.12f;
        float pad = t * 0.5f;
        float midY = y + h/2;

        boolean a_on = false, b_on = false, c_on = false, d_on = false, e_on = false, f_on = false, g_on = false;
        
        // Segments: a is top, b top-right, c bottom-right, d bottom, e bottom-left, f top-left, g
        // middle. Any value other than 0..9 or -1 returns without drawing.
        switch (digit) {
            case 0: a_on=b_on=c_on=d_on=e_on=f_on=true; break;
            case 1: b_on=c_on=true; break;
            case 2: a_on=b_on=d_on=e_on=g_on=true; break;
            case 3: a_on=b_on=c_on=d_on=g_on=true; break;
            case 4: b_on=c_on=f_on=g_on=true; break;
            case 5: a_on=c_on=d_on=f_on=g_on=true; break;
            case 6: a_on=c_on=d_on=e_on=f_on=g_on=true; break;
            case 7: a_on=b_on=c_on=true; break;
            case 8: a_on=b_on=c_on=d_on=e_on=f_on=g_on=true; break;
            case 9: a_on=b_on=c_on=d_on=f_on=g_on=true; break;
            case -1: g_on=true; break; // dash
            default: return;
        }

        // With h = 0.1, the thickness t is 0.012 and pad is 0.006. The top bar covers
        // y+0.088..y+0.1 and is inset by 0.006 at each end.
        if (a_on) quadSolid(vc, m, x + pad, y + h - t, x + w - pad, y + h, z, r, g, b, a); // Top
        if (d_on) quadSolid(vc, m, x + pad, y, x + w - pad, y + t, z, r, g, b, a); // Bottom
        if (g_on) quadSolid(vc, m, x + pad, midY - t/2, x + w - pad, midY + t/2, z, r, g, b, a); // Middle

        // The vertical bars stop pad/2 short of the middle line and end pad short of the cell's
        // top or bottom edge.
        if (f_on) quadSolid(vc, m, x, midY + pad/2, x + t, y + h - pad, z, r, g, b, a); // TL
        if (b_on) quadSolid(vc, m, x + w - t, midY + pad/2, x + w, y + h - pad, z, r, g, b, a); // TR
        if (e_on) quadSolid(vc, m, x, y + pad, x + t, midY - pad/2, z, r, g, b, a); // BL
        if (c_on) quadSolid(vc, m, x + w - t, y + pad, x + w, midY - pad/2, z, r, g, b, a); // BR
    }
    
    /**
     * Finds the rangefinder for this module's camera, or returns null if no camera is paired, the
     * camera is not an optical observation unit, or no match is found.
     */
    @Nullable
    private static RangefinderBlockEntity findPairedRangefinder(AimingModuleBlockEntity be, Level level) {
        net.minecraft.core.BlockPos camPos = be.getPairedCamera();
        if (camPos == null) return null;
        BlockEntity camBe = level.getBlockEntity(camPos);
        if (camBe instanceof OpticalObservationUnitBlockEntity oou) {
            // The first rangefinder in the camera's linked consumers wins, and its own pairing is
            // not checked.
            for (net.minecraft.core.BlockPos consumer : oou.getLinkedConsumers()) {
                BlockEntity cBe = level.getBlockEntity(consumer);
                if (cBe instanceof RangefinderBlockEntity rf) return rf;
            }
            // As a fallback, scans the 5×5×5 cube around the camera, 125 positions reusing one
            // mutable cursor, with dx as the outer loop. It returns the first rangefinder whose
            // paired camera equals camPos.
            net.minecraft.core.BlockPos.MutableBlockPos cursor = new net.minecraft.core.BlockPos.MutableBlockPos();
            for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -2; dz <= 2; dz++) {
                cursor.setWithOffset(camPos, dx, dy, dz);
                BlockEntity nb = level.getBlockEntity(cursor);
                if (nb instanceof RangefinderBlockEntity rf && camPos.equals(rf.getPairedCamera())) return rf;
            }
        }
        return null;
    }

    /**
     * False leaves this renderer to the normal visibility culling of its block.
     */
    @Override public boolean shouldRenderOffScreen(AimingModuleBlockEntity be) { return false; }
    /**
     * Limits drawing to block entities within 64 blocks.
     */
    public int getViewDistance() { return 64; }
}
