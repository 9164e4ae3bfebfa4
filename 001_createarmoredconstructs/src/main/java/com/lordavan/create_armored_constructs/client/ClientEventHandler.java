/*
 * Client-only game-bus listener that drives three held-item features. While the player holds a
 * power generator item, each client tick outlines that item's stored blocks and colours each
 * outline by its distance to the aimed placement cell. While the player holds the Kontakt-1
 * platform, an edge-detected rotate key press advances ClientRotationState and sends the new index
 * to the server. During the render pass, a pulsing translucent ghost of the platform is drawn at
 * the placement cell, turned by an eased angle. rotateHeldLastTick and ClientRotationState's
 * static fields carry state between ticks and frames.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.Kontakt1PlatformBlock;
import com.lordavan.create_armored_constructs.block.PowerGeneratorBlockItem;
import com.lordavan.create_armored_constructs.client.shader.ThermalShaderManager;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.network.SetRotationPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;

@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public final class ClientEventHandler {
    /**
     * Records whether the rotate key was down on the previous tick, so that holding the key
     * rotates only once per press.
     */
    private static boolean rotateHeldLastTick = false;

    private ClientEventHandler() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // Removes every tooltip line, including the item name, for the nine banner part items.
        if (isBannerPart(event.getItemStack())) {
            event.getToolTip().clear();
        }
    }

    /**
     * Either hand counts. Both the tick handler and the render handler use this check as their
     * gate.
     */
    private static boolean isHoldingPlatform(final Minecraft mc) {
        if (mc.player == null) return false;
        ItemStack main = mc.player.getMainHandItem();
        ItemStack off = mc.player.getOffhandItem();
        return main.is(CreateArmoredConstructs.KONTAKT_1_PLATFORM_ITEM.get()) || off.is(CreateArmoredConstructs.KONTAKT_1_PLATFORM_ITEM.get());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs before the level and player checks, so the shader manager ticks even when no world
        // is loaded.
        ThermalShaderManager.get().tick();
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null || mc.player == null) return;

        ItemStack main = mc.player.getMainHandItem();
        ItemStack off = mc.player.getOffhandItem();
        ItemStack genStack = ItemStack.EMPTY;

        // The main hand wins when both hands hold a generator.
        if (main.is(CreateArmoredConstructs.POWER_GENERATOR_ITEM.get())) {
            genStack = main;
        } else if (off.is(CreateArmoredConstructs.POWER_GENERATOR_ITEM.get())) {
            genStack = off;
        }

        if (!genStack.isEmpty()) {
            List<BlockPos> selectedList = PowerGeneratorBlockItem.getSelectedBlocks(genStack);
            if (!selectedList.isEmpty()) {
                BlockPos targetPos = null;
                HitResult hit = mc.hitResult;
                
                // Aims at the empty cell next to the clicked face, where a block would be placed.
                // With no block hit, the player's own block position is used instead.
                if (hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
                    targetPos = bhr.getBlockPos().relative(bhr.getDirection());
                } else {
                    targetPos = mc.player.blockPosition(); 
                }
                
                int index = 0;
                for (BlockPos selectedPos : selectedList) {
                    // Both centres go through the same SableBridge projection before the distance
                    // is measured. The target does not change inside the loop, but it is
                    // recomputed for each selected block.
                    Vec3 selectedWorld = SableBridge.projectOutOfSubLevel(mc.level, Vec3.atCenterOf(selectedPos));
                    Vec3 targetWorld = SableBridge.projectOutOfSubLevel(mc.level, Vec3.atCenterOf(targetPos));
                    
                    double distance = selectedWorld.distanceTo(targetWorld);
                    // Distance picks the colour: up to 15 blocks keeps the default, above 15 gives
                    // orange, and above 20 gives red. For example, 18 gives orange and 22 gives
                    // red.
                    int color = 0xFFCB74; 
                    if (distance > 15) {
                        color = 0xFF7F00; // Orange warning
                        if (distance > 20) {
                            color = 0xFF3333; // Red danger
                        }
                    }

                    AABB aabb = new AABB(selectedPos);
                    // The id comes from the list index, so the outline for the n-th stored block
                    // reuses the same id on every tick.
                    Outliner.getInstance().showAABB("arcon_generator_link_" + index, aabb)
                            .colored(color)
                            .lineWidth(1/16f);
                    index++;
                }
            }
        }

        // Clears the edge flag when no platform is held. Picking the platform up while R is still
        // down then counts as a fresh press.
        if (!isHoldingPlatform(mc)) {
            if (rotateHeldLastTick) rotateHeldLastTick = false;
            return;
        }

        boolean held = ArconKeybindings.ROTATE.isDown();
        // Fires only on the tick where the key goes from up to down. It sends the wrapped index 0
        // to 3 rather than the angle.
        if (held && !rotateHeldLastTick) {
            ClientRotationState.cycleClockwise();
            PacketDistributor.sendToServer(new SetRotationPayload(ClientRotationState.rotation));
        }
        rotateHeldLastTick = held;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws only once per frame, at the stage after translucent blocks. Every other stage
        // returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (!isHoldingPlatform(mc)) return;

        HitResult hit = mc.hitResult;
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) return;

        BlockHitResult blockHit = (BlockHitResult) hit;
        Direction clickedFace = blockHit.getDirection();
        BlockPos placePos = blockHit.getBlockPos().relative(clickedFace);
        
        Level targetLevel = mc.level;
        // When the clicked block belongs to a sub-level that is itself a Level, block states are
        // read from that sub-level rather than the client world.
        Object subLevel = SableBridge.getContainingSubLevel(mc.level, blockHit.getBlockPos());
        if (subLevel instanceof Level sl) {
            targetLevel = sl;
        }

        BlockState targetState = targetLevel.getBlockState(blockHit.getBlockPos());
        // No ghost appears when aiming at an existing platform, or when the placement cell holds
        // something that cannot be replaced.
        if (targetState.getBlock() instanceof Kontakt1PlatformBlock) return;
        if (!targetLevel.getBlockState(placePos).canBeReplaced()) return;

        float targetAngle = ClientRotationState.targetAngleDeg;
        float currentAngle = ClientRotationState.displayAngleDeg;
        // Moves 28% of the remaining gap each frame and snaps once the gap is within 0.01°. For
        // example, with a target of 90 and a display angle of 0, the next frames show 25.2, then
        // 43.34. The easing depends on frame rate, because it steps per render call, not per tick.
        if (Math.abs(targetAngle - currentAngle) > 0.01f) {
            currentAngle += (targetAngle - currentAngle) * 0.28f;
            ClientRotationState.displayAngleDeg = currentAngle;
        } else {
            currentAngle = targetAngle;
            ClientRotationState.displayAngleDeg = currentAngle;
        }
        float angle = currentAngle;

        PoseStack poseStack = event.getPoseStack();
        Camera cam = event.getCamera();
        Vec3 camPos = cam.getPosition();

        poseStack.pushPose();

        // In a sub-level, the block centre is mapped to world space with the partial tick, made
        // relative to the camera, and then given the sub-level's orientation. The centre already
        // includes +0.5, so no extra translate is needed here.
        if (subLevel != null) {
            float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
            Vec3 localPos = new Vec3(placePos.getX() + 0.5, placePos.getY() + 0.5, placePos.getZ() + 0.5);
            Vec3 worldPos = SableBridge.localToWorldRender(subLevel, localPos, pt);
            poseStack.translate(worldPos.x - camPos.x, worldPos.y - camPos.y, worldPos.z - camPos.z);
            
            Quaternionf subLevelRot = SableBridge.getRenderOrientation(subLevel, pt);
            poseStack.mulPose(subLevelRot);

            // Points the model's +Y axis out of the clicked face. For example, with NORTH, a 270°
            // turn about X sends (0,1,0) to (0,0,-1). SOUTH adds a 180° Y turn first, which flips
            // that vector to +Z.
            switch (clickedFace) {
                case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180f));
                case UP -> {}
                case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(270f));
                case SOUTH -> { poseStack.mulPose(Axis.YP.rotationDegrees(180f)); poseStack.mulPose(Axis.XP.rotationDegrees(270f)); }
                case WEST -> { poseStack.mulPose(Axis.YP.rotationDegrees(270f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
                case EAST -> { poseStack.mulPose(Axis.YP.rotationDegrees(90f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
            }

            // Spins the ghost about the face normal by the eased angle, then shrinks it to 90%
            // about its centre. The -0.5 shift recentres the 0–1 block model on that pivot, so the
            // order of these three steps matters.
            poseStack.mulPose(Axis.YP.rotationDegrees(-angle));
            poseStack.scale(0.9f, 0.9f, 0.9f);
            poseStack.translate(-0.5, -0.5, -0.5);
        } else {
            // Outside a sub-level, moves to the cell's corner relative to the camera, then to its
            // centre, so the face turns pivot on the block middle.
            poseStack.translate(placePos.getX() - camPos.x, placePos.getY() - camPos.y, placePos.getZ() - camPos.z);
            poseStack.translate(0.5, 0.5, 0.5);

            switch (clickedFace) {
                case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180f));
                case UP -> {}
                case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(270f));
                case SOUTH -> { poseStack.mulPose(Axis.YP.rotationDegrees(180f)); poseStack.mulPose(Axis.XP.rotationDegrees(270f)); }
                case WEST -> { poseStack.mulPose(Axis.YP.rotationDegrees(270f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
                case EAST -> { poseStack.mulPose(Axis.YP.rotationDegrees(90f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
            }

            poseStack.mulPose(Axis.YP.rotationDegrees(-angle));
            poseStack.scale(0.9f, 0.9f, 0.9f);
            poseStack.translate(-0.5, -0.5, -0.5);
        }

        // The ghost always uses the default state. Its rotation comes only from the pose stack.
        BlockState ghostState = CreateArmoredConstructs.KONTAKT_1_PLATFORM.get().defaultBlockState();
        BlockRenderDispatcher dispatcher = mc.getBlockRenderer();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer baseConsumer = buffers.getBuffer(RenderType.translucent());
        float pulseTime = mc.level.getGameTime() * 0.15f;
        // Alpha swings between 0.25 and 0.55. Game time advances 0.15 radians per tick, so one
        // pulse lasts about 42 ticks.
        float alpha = 0.4f + 0.15f * (float) Math.sin(pulseTime);
        
        VertexConsumer alphaConsumer = new AlphaVertexConsumer(baseConsumer, alpha);
        // Every render type asked for maps to the same wrapper. All quads therefore go into the
        // translucent buffer with the pulsing alpha.
        MultiBufferSource ghostSource = renderType -> alphaConsumer;
        
        dispatcher.renderSingleBlock(ghostState, poseStack, ghostSource, 15728880, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.translucent());
        // Flushes the translucent batch now, so the ghost is drawn in this stage instead of with a
        // later batch.
        buffers.endBatch(RenderType.translucent());

        poseStack.popPose();
    }

    /**
     * An empty stack is never a banner part. Otherwise the item must be one of the nine
     * BANNER_PART items.
     */
    private static boolean isBannerPart(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(CreateArmoredConstructs.BANNER_PART_1.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_2.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_3.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_4.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_5.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_6.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_7.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_8.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_9.get());
    }
}
