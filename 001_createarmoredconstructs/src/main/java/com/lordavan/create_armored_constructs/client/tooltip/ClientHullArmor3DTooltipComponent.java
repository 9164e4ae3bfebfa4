/*
 * Draws an animated hull-armor preview inside an item tooltip. While the component's progress is
 * below 1 it shows a thin loading bar. Afterwards, the item whose registry path is
 * hull_boron_brown plays a looping Ponder scene, and every other item renders its block falling
 * into place, spinning, and being struck by a projectile every ten seconds that cracks it and
 * throws sparks. The falling-block animation is recomputed each frame from the clock minus the
 * Ctrl press time from AdvancedTooltipEventHandler. The Ponder scene, its level and its tick clock
 * live in static fields shared by every instance.
 */
package com.lordavan.create_armored_constructs.client.tooltip;

import com.lordavan.create_armored_constructs.cannon.ArconCannonBlocks;
import com.lordavan.create_armored_constructs.client.AdvancedTooltipEventHandler;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ClientHullArmor3DTooltipComponent implements ClientTooltipComponent {

    /**
     * All durations are in milliseconds of loadedTime. The block appears over 0–1000, and the
     * first impact cycle starts at 4000. Within each 10000 ms cycle the projectile flies over
     * 0–700, damage is full over 700–1700 and fades over 1700–4700, and sparks show over 700–1900.
     */
    private static final long APPEAR_DURATION_MS = 1000L;
    private static final long FIRST_IMPACT_DELAY_MS = 3000L;
    private static final long IMPACT_CYCLE_MS = 10000L;
    private static final long PROJECTILE_FLIGHT_MS = 700L;
    private static final long SPARK_DURATION_MS = 1200L;
    private static final long DAMAGE_HOLD_MS = 1000L;
    private static final long DAMAGE_RESTORE_MS = 3000L;

    /**
     * Candidate struck faces, in the order +X, -X, +Z, -Z, +Y. The bottom face is never a
     * candidate, and index 4 (+Y) is the fallback when no face passes the visibility test.
     */
    private static final Vector3f[] FACE_NORMALS = new Vector3f[]{
        new Vector3f(1.0F, 0.0F, 0.0F),
        new Vector3f(-1.0F, 0.0F, 0.0F),
        new Vector3f(0.0F, 0.0F, 1.0F),
        new Vector3f(0.0F, 0.0F, -1.0F),
        new Vector3f(0.0F, 1.0F, 0.0F)
    };

    /**
     * Supplies the loading progress, the bar width and the hovered stack. Every size and render
     * decision reads it each call.
     */
    private final HullArmor3DTooltipComponent component;

    /**
     * Holds one shot's geometry in block units, centered on the block's middle. start and target
     * bound the flight, and normal, tangent and bitangent span the struck face, so sparks can fan
     * out across it.
     */
    private record ImpactPath(
        Vector3f start,
        Vector3f target,
        Vector3f normal,
        Vector3f tangent,
        Vector3f bitangent
    ) {
    }

    public ClientHullArmor3DTooltipComponent(HullArmor3DTooltipComponent component) {
        this.component = component;
    }

    private boolean isBoronBrown() {
        // A null component or stack counts as not matching. Only the registry path is compared, so
        // an item from any namespace with this path matches.
        if (component == null || component.getStack() == null) return false;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(component.getStack().getItem());
        return key != null && key.getPath().equals("hull_boron_brown");
    }

    @Override
    public int getHeight() {
        float progress = component.getProgress();
        // While loading, the tooltip reserves just 10 px for the bar. Once loaded, it reserves a
        // 100 px square for the Ponder scene or a 60 px square for the block animation.
        if (progress < 1.0F) return 10;
        return isBoronBrown() ? 100 : 60;
    }

    @Override
    public int getWidth(net.minecraft.client.gui.Font font) {
        float progress = component.getProgress();
        // During loading the bar spans getMaxWidth, so the tooltip keeps that width until the 3D
        // view takes over.
        if (progress < 1.0F) return component.getMaxWidth();
        return isBoronBrown() ? 100 : 60;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics guiGraphics) {
        float progress = component.getProgress();
        int targetWidth = component.getMaxWidth();

        if (progress < 1.0F) { // loading
            // The dark track spans the full width and the white fill grows with progress. For
            // example, width 120 at progress 0.25 gives a 30 px fill.
            int barWidth = (int) (targetWidth * progress);
            int barHeight = 2;
            int barY = y + 4;
            guiGraphics.fill(x, barY, x + targetWidth, barY + barHeight, 0xFF444444);
            guiGraphics.fill(x, barY, x + barWidth, barY + barHeight, 0xFFFFFFFF);
        } else {
            Minecraft mc = Minecraft.getInstance();
            Item item = component.getStack().getItem();
            Block block = Block.byItem(item);
            BlockState state = block.defaultBlockState();

            long time = Util.getMillis();
            long pressTime = AdvancedTooltipEventHandler.getCtrlPressTime();
            // Measures time from 500 ms after Ctrl was pressed. The clamp below holds every
            // animation at its starting frame during that delay.
            long loadedTime = time - pressTime - 500; // 500ms

            if (loadedTime < 0) loadedTime = 0;

            if (isBoronBrown()) {
                renderPonderScene(guiGraphics, x, y, state, loadedTime);
                return;
            }

            // Spawn animation
            float animProgress = Math.min(1.0F, loadedTime / (float) APPEAR_DURATION_MS);
            // The fall uses the first 70% of the appearance, eased cubically, so the block starts
            // slowly and accelerates. At loadedTime 350, animProgress is 0.35, fallProgress is 0.5
            // and fallEased is 0.125, so yOffset is -48.125 px (above its rest spot). The fade
            // completes sooner, at 550 ms.
            float fallProgress = Mth.clamp(animProgress / 0.7F, 0.0F, 1.0F);
            float fallEased = fallProgress * fallProgress * fallProgress;
            float yOffset = (1.0F - fallEased) * -55.0F;
            float fadeAlpha = Mth.clamp(animProgress / 0.55F, 0.0F, 1.0F);
            float scale = 24.0F;

            // Landing shake effect
            float landingShakeX = 0, landingShakeY = 0;
            // The shake runs from landing (700 ms) to 950 ms. Its intensity falls off
            // quadratically, from 1 to 0.
            if (animProgress >= 0.7F && animProgress < 0.95F) {
                float shakeT = (animProgress - 0.7F) / 0.25F;
                float intensity = 1.0F - shakeT;
                intensity *= intensity;
                float wave = (time - pressTime) * 0.06F;
                landingShakeX = Mth.sin(wave) * 2.5F * intensity;
                landingShakeY = Math.abs(Mth.sin(wave * 1.3F)) * 1.8F * intensity;
            }

            // Block rotation
            float rotationY = (time % 12000L) * 0.03F;

            // Hit / damage cycle
            long impactTime = loadedTime - APPEAR_DURATION_MS - FIRST_IMPACT_DELAY_MS;
            // Before the first impact, cycle is -1. getDamageAmount, renderProjectile and
            // renderSparks3D all treat -1 as idle. cycleIndex counts completed cycles and picks
            // which face and offsets each shot uses.
            long cycle = impactTime >= 0 ? impactTime % IMPACT_CYCLE_MS : -1;
            int cycleIndex = impactTime >= 0 ? (int) (impactTime / IMPACT_CYCLE_MS) : 0;

            float damage = getDamageAmount(cycle);

            float shakeX = landingShakeX, shakeY = landingShakeY;
            // The hit shake covers only the first 300 ms after impact, because damage is 0 before
            // 700 ms. The denominator reduces to 300, so at cycle 850 the intensity is 1 - 150/300
            // = 0.5.
            if (damage > 0 && cycle < PROJECTILE_FLIGHT_MS + 300L) {
                float shakeIntensity = 1.0F - Mth.clamp((float) (cycle - PROJECTILE_FLIGHT_MS) / (PROJECTILE_FLIGHT_MS - (PROJECTILE_FLIGHT_MS - 300L)), 0.0F, 1.0F);
                shakeX += Mth.sin(cycle * 0.5F) * 2.0F * shakeIntensity;
                shakeY += Mth.cos(cycle * 0.7F) * 2.0F * shakeIntensity;
            }

            float centerX = x + targetWidth / 2.0F;
            // The block sits 30 px below the tooltip top once landed, horizontally centered on the
            // bar width.
            float centerY = y + 30.0F + yOffset;
            BlockRenderDispatcher dispatcher = mc.getBlockRenderer();

            // Set up rendering
            guiGraphics.flush();
            Lighting.setupFor3DItems();
            RenderSystem.enableBlend();
            // The shader color carries fadeAlpha into the block batch. It is reset to opaque after
            // both batches end, so later GUI drawing is not faded.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, fadeAlpha);

            MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
            MultiBufferSource.BufferSource crumblingSource = mc.renderBuffers().crumblingBufferSource();

            // Clip to the area around the tooltip
            int clipLeft = x - 8;
            // The scissor reaches 70 px above the tooltip so the block, starting 55 px up, stays
            // visible as it falls. It is at least 60 px wide even for narrow bars.
            int clipRight = x + Math.max(targetWidth, 60) + 8;
            int clipTop = y - 70;
            int clipBottom = y + getHeight() + 20;

            guiGraphics.enableScissor(clipLeft, clipTop, clipRight, clipBottom);
            renderBlock(guiGraphics, dispatcher, bufferSource, crumblingSource,
                state, centerX + shakeX, centerY + shakeY, scale, rotationY,
                damage, cycleIndex);
            renderProjectile(guiGraphics, dispatcher, bufferSource,
                centerX + shakeX, centerY + shakeY, scale, rotationY,
                cycle, cycleIndex);
            // Ending the normal batch first draws the block and projectile. The crumbling batch
            // then lays the crack decal over the already drawn block.
            bufferSource.endBatch();
            crumblingSource.endBatch();

            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            Lighting.setupForFlatItems();

            // Impact sparks
            if (damage > 0) {
                int sparksTop = y;
                int sparksBottom = y + getHeight() + 20;
                int sparksLeft = x - 4;
                int sparksRight = x + targetWidth + 4;
                renderSparks3D(guiGraphics, centerX + shakeX, centerY + shakeY,
                    scale, rotationY, cycle, cycleIndex,
                    sparksLeft, sparksTop, sparksRight - sparksLeft, sparksBottom - sparksTop);
            }
            guiGraphics.disableScissor();
        }
    }

    private static float getDamageAmount(long cycle) {
        // Also returns 0 for the idle value -1. For example, at cycle 3200 damageTime is 2500,
        // giving 1 - 1500/3000 = 0.5.
        if (cycle < PROJECTILE_FLIGHT_MS) return 0.0F;
        long damageTime = cycle - PROJECTILE_FLIGHT_MS;
        if (damageTime < DAMAGE_HOLD_MS) return 1.0F;
        if (damageTime < DAMAGE_HOLD_MS + DAMAGE_RESTORE_MS)
            return 1.0F - (float) (damageTime - DAMAGE_HOLD_MS) / DAMAGE_RESTORE_MS;
        return 0.0F;
    }

    private static void renderBlock(GuiGraphics guiGraphics, BlockRenderDispatcher dispatcher,
                                     MultiBufferSource.BufferSource bufferSource,
                                     MultiBufferSource.BufferSource crumblingSource,
                                     BlockState state,
                                     float centerX, float centerY,
                                     float scale, float rotationY,
                                     float damage, int cycleIndex) {
        guiGraphics.pose().pushPose();
        // Z 150 lifts the block in front of the tooltip background. Each block unit then spans
        // scale (24) GUI pixels.
        guiGraphics.pose().translate(centerX, centerY, 150.0F);
        guiGraphics.pose().scale(1, -1, 1); // flip y for GUI coordinate system
        guiGraphics.pose().scale(scale, scale, scale);

        // This 30° tilt and the 225 + rotationY yaw are repeated in renderProjectile,
        // buildImpactPath and projectDirection. All four must change together, or the projectile
        // and sparks drift off the block.
        guiGraphics.pose().mulPose(Axis.XP.rotationDegrees(30.0F));
        guiGraphics.pose().mulPose(Axis.YP.rotationDegrees(225.0F + rotationY));

        // The block model spans 0..1, so shifting by -0.5 makes it rotate about its own center.
        guiGraphics.pose().translate(-0.5F, -0.5F, -0.5F);

        dispatcher.renderSingleBlock(state, guiGraphics.pose(), bufferSource,
            15728880, OverlayTexture.NO_OVERLAY);

        if (damage > 0.0F) {
            // Maps damage 0..1 onto crack stages 0..9. Damage 1 gives 9 and damage 0.5 gives 4,
            // and 9.999 keeps full damage from reaching index 10.
            int destroyStage = Mth.clamp((int) (damage * 9.999F), 0, 9);
            PoseStack.Pose pose = guiGraphics.pose().last();
            VertexConsumer baseConsumer = crumblingSource.getBuffer(
                ModelBakery.DESTROY_TYPES.get(destroyStage));
            // The decal generator reprojects the crack texture onto the model's faces using this
            // pose. The pose must be taken after all transforms so the cracks line up with the
            // block.
            VertexConsumer decalConsumer = new SheetedDecalTextureGenerator(
                baseConsumer, pose, 1.0F);
            dispatcher.getModelRenderer().renderModel(
                pose, decalConsumer, state,
                dispatcher.getBlockModel(state),
                1.0F, 1.0F, 1.0F, 15728880,
                OverlayTexture.NO_OVERLAY, net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null);
        }

        guiGraphics.pose().popPose();
    }

    private static void renderProjectile(GuiGraphics guiGraphics, BlockRenderDispatcher dispatcher,
                                          MultiBufferSource.BufferSource bufferSource,
                                          float centerX, float centerY,
                                          float scale, float rotationY,
                                          long cycle, int cycleIndex) {
        // The projectile exists only during the 700 ms flight. The idle value -1 and any later
        // part of the cycle skip it.
        if (cycle < 0 || cycle >= PROJECTILE_FLIGHT_MS) return;

        float progress = Mth.clamp((float) cycle / PROJECTILE_FLIGHT_MS, 0.0F, 1.0F);
        ImpactPath path = buildImpactPath(rotationY, cycleIndex);
        Vector3f direction = new Vector3f(path.target()).sub(path.start()).normalize();

        // The projectile stays invisible for the first 45% of flight (315 ms), then fades in fully
        // by 70% (490 ms). This hides it while it is far outside the clip area.
        float fadeIn = Mth.clamp((progress - 0.45F) / 0.25F, 0.0F, 1.0F);
        if (fadeIn <= 0.0F) return;
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, fadeIn);

        guiGraphics.pose().pushPose();
        // Uses the block's transform at a slightly higher z but without the -0.5 shift. Path
        // coordinates are therefore relative to the block's center, matching buildImpactPath.
        guiGraphics.pose().translate(centerX, centerY, 170.0F);
        guiGraphics.pose().scale(1, -1, 1);
        guiGraphics.pose().scale(scale, scale, scale);
        guiGraphics.pose().mulPose(Axis.XP.rotationDegrees(30.0F));
        guiGraphics.pose().mulPose(Axis.YP.rotationDegrees(225.0F + rotationY));

        renderProjectileTrail(guiGraphics, dispatcher, bufferSource,
            path, direction, progress);
        guiGraphics.pose().popPose();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static ImpactPath buildImpactPath(float rotationY, int cycleIndex) {
        // These angles reproduce the block's yaw and 30° pitch, so the face test below works in
        // the same view space.
        float yaw = (225.0F + rotationY) * Mth.DEG_TO_RAD;
        float pitch = (float) Math.PI / 6;
        float sin = Mth.sin(yaw);
        float cos = Mth.cos(yaw);
        float sinP = Mth.sin(pitch);
        float cosP = Mth.cos(pitch);

        List<Vector3f> visibleFaces = new ArrayList<>(FACE_NORMALS.length);
        for (Vector3f candidate : FACE_NORMALS) {
            // Rotates each normal by the yaw, then tilts it by the pitch to get its depth
            // component. Faces below -0.05 count as facing the viewer, and the margin drops faces
            // seen nearly edge-on.
            float rz = -candidate.x() * sin + candidate.z() * cos;
            float screenZ = candidate.y() * sinP + rz * cosP;
            if (screenZ < -0.05F) {
                visibleFaces.add(candidate);
            }
        }

        if (visibleFaces.isEmpty()) {
            visibleFaces.add(FACE_NORMALS[4]);
        }

        // floorMod cycles through the visible faces round-robin, so consecutive shots strike
        // different faces as the block turns.
        Vector3f normal = new Vector3f(visibleFaces.get(Math.floorMod(cycleIndex, visibleFaces.size())));
        // Picks an axis perpendicular to the normal: X for the top face, Y for the ±X faces, X for
        // the ±Z faces. The cross product then completes the face frame.
        Vector3f tangent = Math.abs(normal.y()) > 0.5F ? new Vector3f(1.0F, 0.0F, 0.0F)
                : Math.abs(normal.x()) > 0.5F ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f bitangent = new Vector3f(normal).cross(tangent).normalize();

        // Per-shot offsets repeat every 5 cycles for lateral and vertical and every 4 for drift,
        // so the whole pattern repeats every 20 shots.
        float lateral = switch (Math.floorMod(cycleIndex, 5)) {
            case 1 -> 0.14F;
            case 2 -> -0.16F;
            case 3 -> 0.08F;
            case 4 -> -0.07F;
            default -> 0.0F;
        };
        float vertical = switch (Math.floorMod(cycleIndex, 5)) {
            case 1 -> -0.06F;
            case 2 -> 0.08F;
            case 3 -> 0.12F;
            case 4 -> -0.11F;
            default -> 0.03F;
        };
        float drift = switch (Math.floorMod(cycleIndex, 4)) {
            case 1 -> -0.4F;
            case 2 -> 0.3F;
            case 3 -> -0.2F;
            default -> 0.4F;
        };

        // 0.51 places the hit point just outside the face plane at 0.5. For cycleIndex 0, target =
        // 0.51·normal + 0.03·bitangent.
        Vector3f target = new Vector3f(0.0F, 0.0F, 0.0F)
                .add(new Vector3f(normal).mul(0.51F))
                .add(new Vector3f(tangent).mul(lateral))
                .add(new Vector3f(bitangent).mul(vertical));
        // The projectile starts 5 blocks out along the normal, offset sideways by 0.6·drift and
        // upward by 0.6 along the bitangent. For cycleIndex 0 that is target + 5·normal +
        // 0.24·tangent + 0.6·bitangent.
        Vector3f start = new Vector3f(target)
                .add(new Vector3f(normal).mul(5.0F))
                .add(new Vector3f(tangent).mul(drift * 0.6F))
                .add(new Vector3f(bitangent).mul(0.6F));

        return new ImpactPath(start, target, normal, tangent, bitangent);
    }

    private static void renderProjectileTrail(GuiGraphics guiGraphics, BlockRenderDispatcher dispatcher,
                                               MultiBufferSource.BufferSource bufferSource,
                                               ImpactPath path, Vector3f direction, float progress) {
        // The display block faces UP, so rotating +Y onto the flight direction aims its nose along
        // the path.
        BlockState projectileState = ArconCannonBlocks.BOPS_PROJECTILE_DISPLAY.get()
            .defaultBlockState()
            .setValue(BlockStateProperties.FACING, net.minecraft.core.Direction.UP);
        Quaternionf rotation = new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
            direction.x(), direction.y(), direction.z());

        // Cubic easing makes the shot accelerate toward impact. At progress 0.5 it has covered
        // only 12.5% of the path.
        float eased = progress * progress * progress;
        Vector3f position = new Vector3f(path.start()).lerp(path.target(), eased);

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(position.x(), position.y(), position.z());
        guiGraphics.pose().mulPose(rotation);
        // Shrinks the model to 0.55 of a block, then shifts it by -0.5 so it turns about its own
        // center.
        guiGraphics.pose().scale(0.55F, 0.55F, 0.55F);
        guiGraphics.pose().translate(-0.5F, -0.5F, -0.5F);

        dispatcher.renderSingleBlock(projectileState, guiGraphics.pose(), bufferSource,
            15728880, OverlayTexture.NO_OVERLAY);
        guiGraphics.pose().popPose();
    }

    private static void renderSparks3D(GuiGraphics guiGraphics, float centerX, float centerY,
                                        float scale, float rotationY, long cycle, int cycleIndex,
                                        int boundsX, int boundsY, int boundsW, int boundsH) {
        // Sparks live for 1200 ms from impact. They need their own check because the caller only
        // tests damage > 0, which lasts longer.
        if (cycle < PROJECTILE_FLIGHT_MS || cycle >= PROJECTILE_FLIGHT_MS + SPARK_DURATION_MS) return;

        float progress = (cycle - PROJECTILE_FLIGHT_MS) / (float) SPARK_DURATION_MS;
        ImpactPath path = buildImpactPath(rotationY, cycleIndex);
        // Seeding by cycleIndex makes every frame of one shot draw the same sparks. The three
        // nextFloat calls per spark must keep their order, or the sparks change between frames.
        RandomSource rand = RandomSource.create(cycleIndex * 1337L);

        float fadeOut = 1.0F - progress;
        fadeOut = fadeOut * fadeOut;
        int alpha = (int) (255.0F * fadeOut);
        // A quadratic fade whose alpha drops below 4 once 1 - progress falls under about 0.125.
        // The last roughly 150 ms draw nothing.
        if (alpha < 4) return;

        int sparkCount = 22;
        for (int i = 0; i < sparkCount; i++) {
            float speed = 0.45F + rand.nextFloat() * 0.55F;
            float angle = rand.nextFloat() * (float) Math.PI * 2.0F;
            float spread = 0.15F + rand.nextFloat() * 0.3F;

            // Each velocity leans mostly along the face normal, with a random sideways share
            // (spread 0.15–0.45) at a random angle in the face plane. It is then normalized and
            // given a speed of 0.45–1.0 block units.
            Vector3f vel = new Vector3f(path.normal())
                    .mul(1.0F - spread)
                    .add(new Vector3f(path.tangent()).mul(Mth.cos(angle) * spread))
                    .add(new Vector3f(path.bitangent()).mul(Mth.sin(angle) * spread))
                    .normalize()
                    .mul(speed);

            // The head leads the tail by 0.3 in time. The tail stays at the hit point until
            // progress passes about 0.23, so each spark first stretches out from the impact.
            float t = progress * 1.3F;
            float t2 = Math.max(0.0F, progress * 1.3F - 0.3F);

            Vector3f p1 = new Vector3f(path.target()).add(new Vector3f(vel).mul(t));
            Vector3f p2 = new Vector3f(path.target()).add(new Vector3f(vel).mul(t2));

            int color;
            // Index 0, 3, 6… is dark. Remaining even indices are orange and odd indices are
            // yellow, so 1 is yellow, 2 orange and 4 orange.
            if (i % 3 == 0) {
                color = (alpha << 24) | 0x555555; // dark
            } else if (i % 2 == 0) {
                color = (alpha << 24) | 0xFF8C1A; // orange
            } else {
                color = (alpha << 24) | 0xFFF2A6; // yellow
            }

            Vector3f proj1 = projectBlockPoint(centerX, centerY, scale, rotationY, p1);
            Vector3f proj2 = projectBlockPoint(centerX, centerY, scale, rotationY, p2);

            // Gravity is added in screen pixels after projection, so sparks always fall straight
            // down the tooltip. At t = 1 the head has dropped 16 px.
            float gravityPx1 = 16.0F * t * t;
            float gravityPx2 = 16.0F * t2 * t2;

            int sx1 = Math.round(proj1.x());
            int sy1 = Math.round(proj1.y() + gravityPx1);
            int sx2 = Math.round(proj2.x());
            int sy2 = Math.round(proj2.y() + gravityPx2);

            drawSparkThin(guiGraphics, sx1, sy1, sx2, sy2, color,
                    boundsX, boundsY, boundsX + boundsW, boundsY + boundsH);
        }
    }

    private static Vector3f projectBlockPoint(float centerX, float centerY, float scale,
                                               float rotationY, Vector3f point) {
        // Converts a block-space point to GUI pixels by projecting it and adding the block's
        // screen center.
        return projectDirection(scale, rotationY, new Vector3f(point), 1.0F).add(centerX, centerY, 0.0F);
    }

    private static Vector3f projectDirection(float scale, float rotationY, Vector3f direction, float amount) {
        float yaw = (225.0F + rotationY) * Mth.DEG_TO_RAD;
        float pitch = (float) Math.PI / 6;
        float x = direction.x() * amount;
        float y = direction.y() * amount;
        float z = direction.z() * amount;

        // Rotates about Y by the yaw, then about X by the pitch, and discards depth. The result is
        // scaled to pixels, and y is negated because GUI y grows downward.
        float xYaw = x * Mth.cos(yaw) + z * Mth.sin(yaw);
        float zYaw = -x * Mth.sin(yaw) + z * Mth.cos(yaw);
        float yPitch = y * Mth.cos(pitch) - zYaw * Mth.sin(pitch);

        return new Vector3f(xYaw * scale, -yPitch * scale, 0.0F);
    }

    private static void drawSparkThin(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2,
                                       int color, int minX, int minY, int maxX, int maxY) {
        int w = 2;
        // Steps along the longer axis so consecutive 2 px squares touch. For example, (0,0)→(3,1)
        // takes 3 steps and fills at (0,0), (1,0), (2,1) and (3,1).
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps <= 0) {
            // A zero-length segment is clamped into the bounds rather than skipped, so a spark
            // still shows as a single square.
            int cx = Math.max(minX, Math.min(maxX - 2, x1));
            int cy = Math.max(minY, Math.min(maxY - 2, y1));
            guiGraphics.fill(cx, cy, cx + w, cy + w, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            int x = Math.round(x1 + (x2 - x1) * t);
            int y = Math.round(y1 + (y2 - y1) * t);
            // The upper limits are reduced by 1 so each 2 px square stays inside the spark box.
            if (x >= minX && x < maxX - 1 && y >= minY && y < maxY - 1) {
                guiGraphics.fill(x, y, x + w, y + w, color);
            }
        }
    }

    // ── Ponder scene rendering for boron brown hull armor ──

    private static net.createmod.ponder.api.level.PonderLevel ponderLevel;
    /**
     * The scene is cached statically, so every tooltip instance reuses one scene. ponderSceneItem
     * records which item built it.
     */
    private static net.createmod.ponder.foundation.PonderScene ponderScene;
    private static Item ponderSceneItem;
    private static final net.createmod.ponder.foundation.registration.PonderLocalization PONDER_LOCALIZATION = new net.createmod.ponder.foundation.registration.PonderLocalization();
    /**
     * Wall-clock time up to which the scene has been ticked. Each whole 50 ms past it earns one
     * tick.
     */
    private static long lastPonderTickMs = 0;
    /**
     * Counts ticks since the last build, only to report where a tick failure happened.
     */
    private static int debugTickCounter = 0;

    /** Drops the cached scene and its level, which wrap the client world they were built from. */
    public static void clearPonderSceneWorldCache() {
        ponderLevel = null;
        ponderScene = null;
        ponderSceneItem = null;
        lastPonderTickMs = 0;
    }

    private void initPonderScene() {
        Minecraft mc = Minecraft.getInstance();
        // Without a client level nothing is built, and the caller then finds ponderScene still
        // null.
        if (mc.level == null) return;

        Item targetItem = component.getStack().getItem();

        // Create PonderLevel
        ponderLevel = new net.createmod.ponder.api.level.PonderLevel(BlockPos.ZERO, mc.level);

        // Base plate blocks (3x3)
        for (int dx = 0; dx <= 2; dx++) {
            for (int dz = 0; dz <= 2; dz++) {
                // Builds a 3x3 checkerboard at y = 0. Squares where dx + dz is even (the corners
                // and the middle) are white concrete, and the rest are snow.
                BlockState platState = ((dx + dz) % 2 == 0)
                    ? Blocks.WHITE_CONCRETE.defaultBlockState()
                    : Blocks.SNOW_BLOCK.defaultBlockState();
                ponderLevel.setBlock(new BlockPos(dx, 0, dz), platState, 2);
            }
        }

        // Center block: the actual hull armor the user is hovering
        Block armorBlock = Block.byItem(targetItem);
        // The hovered armor sits on the middle plate at (1,1,1). The backup snapshots this layout
        // so the scene can restore it.
        ponderLevel.setBlock(new BlockPos(1, 1, 1), armorBlock.defaultBlockState(), 2);
        ponderLevel.createBackup();

        // Build scene
        ResourceLocation sceneId = ResourceLocation.fromNamespaceAndPath("arcon", "hull_boron_brown_tooltip");
        HullArmorPonderStoryBoard storyBoard = new HullArmorPonderStoryBoard();
        ponderScene = new net.createmod.ponder.foundation.PonderScene(
            ponderLevel, PONDER_LOCALIZATION, "arcon", sceneId,
            java.util.Collections.emptyList(), java.util.Collections.emptyList());
        SceneBuilder builder = ponderScene.builder();
        storyBoard.program(builder, ponderScene.getSceneBuildingUtil());

        // The storyboard must program the builder before begin() starts playback. The item and
        // clock are recorded last, so a throw leaves the cache marked for a rebuild.
        ponderScene.begin();
        ponderSceneItem = targetItem;
        lastPonderTickMs = Util.getMillis();
        debugTickCounter = 0;
    }

    private void renderPonderScene(GuiGraphics guiGraphics, int x, int y, BlockState state, long loadedTime) {
        // Initialize on first render or item change
        Item currentItem = component.getStack().getItem();
        // Rebuilds when no scene exists or a different item is hovered. Failures print a stack
        // trace and draw a 6 px marker: red for a build failure, yellow when no scene could be
        // made, orange for a tick failure, purple for a render failure.
        if (ponderScene == null || ponderSceneItem != currentItem) {
            try {
                initPonderScene();
                System.out.println("[ArmoredConstructs/PonderTooltip] PonderScene initialized: scene=" + ponderScene + ", level=" + ponderLevel + ", item=" + currentItem);
            } catch (Throwable t) {
                System.err.println("[ArmoredConstructs/PonderTooltip] initPonderScene FAILED:");
                t.printStackTrace();
                guiGraphics.fill(x+10, y+2, x+16, y+8, 0xFFFF0000);
                return;
            }
        }

        if (ponderScene == null) {
            guiGraphics.fill(x+18, y+2, x+24, y+8, 0xFFFFFF00);
            return;
        }

        // Tick the scene at 20 TPS
        long now = Util.getMillis();
        long elapsed = now - lastPonderTickMs;
        // After a gap longer than one second, such as while the tooltip was hidden, the clock
        // restarts instead of catching up, so ticksToRun never exceeds 20.
        if (elapsed > 20 * 50L) {
            lastPonderTickMs = now;
            elapsed = 0;
        }
        // One tick per 50 ms (20 per second). With 130 ms elapsed, 2 ticks run, the clock advances
        // by 100, and partialTicks becomes 30/50 = 0.6.
        int ticksToRun = (int) Math.min(20, elapsed / 50);
        try {
         for (int t = 0; t < ticksToRun; t++) {
             ponderScene.tick();
             debugTickCounter++;
             if (ponderScene.isFinished()) {
                 // A finished scene restarts, so the tooltip loops. The clock advances even when a
                 // tick throws, so a failing tick is not retried in a burst.
                 ponderScene.begin();
             }
         }
        } catch (Throwable t) {
            System.err.println("[ArmoredConstructs/PonderTooltip] tick FAILED at debugTick=" + debugTickCounter + ":");
            t.printStackTrace();
            guiGraphics.fill(x+26, y+2, x+32, y+8, 0xFFFF8800);
        }
        if (ticksToRun > 0) {
            lastPonderTickMs += ticksToRun * 50;
        }

        float partialTicks = (elapsed % 50) / 50.0f;

        // Render the scene
        Minecraft mc = Minecraft.getInstance();
        // Queued GUI draws are submitted before the shared render-type buffer is filled and drawn.
        guiGraphics.flush();
        net.createmod.catnip.render.SuperRenderTypeBuffer buffer = net.createmod.catnip.render.DefaultSuperRenderTypeBuffer.getInstance();

        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        com.mojang.blaze3d.platform.Lighting.setupFor3DItems();

        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        try {
            // Passes twice the center of the 100 px box as the screen position, then applies the
            // scene's camera transform to the pose stack.
            ponderScene.getTransform().updateScreenParams((x + 50) * 2, (y + 50) * 2, 0);
            ponderScene.getTransform().apply(poseStack, partialTicks);
            ponderScene.getTransform().updateSceneRVE(partialTicks);

            // Manual center block rendering
            poseStack.pushPose();
            // The two shifts combine to (-0.5, 0, -0.5), placing the hovered block centered
            // horizontally at the scene origin. It is drawn in addition to whatever the scene
            // renders.
            poseStack.translate(0, 0.5, 0);
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            mc.getBlockRenderer().renderSingleBlock(
                state,
                poseStack, buffer, 15728880,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
            poseStack.popPose();

            ponderScene.renderScene(buffer, guiGraphics, partialTicks);
            // Draws everything collected in the shared buffer. This must come after renderScene
            // and before the pose is popped.
            buffer.draw();
         } catch (Throwable t) {
             System.err.println("[ArmoredConstructs/PonderTooltip] renderScene FAILED:");
             t.printStackTrace();
             guiGraphics.fill(x+34, y+2, x+40, y+8, 0xFF8800FF);
          }

        // Base plates
        if (!ponderScene.shouldHidePlatformShadow()) {
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            poseStack.pushPose();
            poseStack.translate(ponderScene.getBasePlateOffsetX(), 0, ponderScene.getBasePlateOffsetZ());
            net.createmod.catnip.gui.UIRenderHelper.flipForGuiRender(poseStack);
            // Four passes walk around the plate. Each moves one plate length, draws a 4-deep
            // shadow gradient, and turns -90° about Y to the next edge.
            for (int i = 0; i < 4; i++) {
                poseStack.translate(ponderScene.getBasePlateSize(), 0, 0);
                poseStack.pushPose();
                // A tiny z offset keeps each shadow strip from z-fighting with the plate surface.
                poseStack.translate(0, 0, 1 / 512f);
                guiGraphics.fillGradient(
                    0, 0, -ponderScene.getBasePlateSize(), 4,
                    0, new net.createmod.catnip.theme.Color(0x66000000).getRGB(),
                    new net.createmod.catnip.theme.Color(0).getRGB());
                poseStack.popPose();
                poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-90));
            }
            poseStack.popPose();
            RenderSystem.disableCull();
        }

        // Undoes the outer push and restores the color and flat lighting that the rest of the
        // tooltip expects.
        poseStack.popPose();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        com.mojang.blaze3d.platform.Lighting.setupForFlatItems();
    }
}
