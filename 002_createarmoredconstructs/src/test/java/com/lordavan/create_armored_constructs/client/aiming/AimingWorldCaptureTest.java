/*
 * The aiming module's screen: while aiming with a powered, paired unit, the module's renderer
 * draws the unit's feed (the framebuffer AimingWorldCapture fills) under the module's crosshair
 * pattern, and nothing without a signal. The capture itself, which the GameRenderer mixin calls
 * before each main level render, is driven as the mixin calls it; it must leave the frame alone
 * when there is no signal. (With a signal it goes on into the level renderer through the
 * LevelRendererAccessor mixin and GL, neither of which the stand-in host has.)
 */
package com.lordavan.create_armored_constructs.client.aiming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingModuleBlock;
import com.lordavan.create_armored_constructs.block.AimingModuleBlockEntity;
import com.lordavan.create_armored_constructs.block.CrosshairPattern;
import com.lordavan.create_armored_constructs.block.IPowerableBlockEntity;
import com.lordavan.create_armored_constructs.client.AimingBlurShader;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AimingWorldCaptureTest {

    private static StandInLauncher.Handle host;
    private Vec3 playerPos;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    @BeforeEach
    void remember() {
        playerPos = host.localPlayer().position();
    }

    @AfterEach
    void putBack() {
        AimingModeManager.get().exit();
        host.localPlayer().setPos(playerPos);
    }

    /** A powered north-facing module at pos paired with a powered unit west of it, the player in front; the client's copy. */
    private static AimingModuleBlockEntity module(BlockPos pos) {
        host.level().setBlock(pos, CreateArmoredConstructs.AIMING_MODULE.get().defaultBlockState()
                .setValue(AimingModuleBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        host.level().setBlock(pos.west(2), CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT.get().defaultBlockState(), Block.UPDATE_ALL);
        ((AimingModuleBlockEntity) host.level().getBlockEntity(pos)).setPairedCamera(pos.west(2));
        ((IPowerableBlockEntity) host.level().getBlockEntity(pos)).setPowered(true);
        ((IPowerableBlockEntity) host.level().getBlockEntity(pos.west(2))).setPowered(true);
        host.tick(1);
        host.localPlayer().setPos(Vec3.atBottomCenterOf(pos.north(2)));
        return (AimingModuleBlockEntity) host.clientLevel().getBlockEntity(pos);
    }

    /** While aiming, the client tick reads GLFW (no native library here), so the power change is set on the client's copy. */
    private static void powered(BlockPos pos, boolean powered) {
        ((IPowerableBlockEntity) host.clientLevel().getBlockEntity(pos)).setPowered(powered);
    }

    /** The client's empty-hand use of the module, which enters aim mode. */
    private static void aimThrough(BlockPos pos) {
        BlockState state = host.clientLevel().getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        if (state.useItemOn(ItemStack.EMPTY, host.clientLevel(), host.localPlayer(), InteractionHand.MAIN_HAND, hit)
                == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            state.useWithoutItem(host.clientLevel(), host.localPlayer(), hit);
        }
        assertTrue(AimingModeManager.get().isActive());
    }

    /** The vertices the module's registered renderer draws, by render type. */
    private static List<BufferBuilder.Vertex> drawn(AimingModuleBlockEntity module, RenderType type) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft.getInstance().getBlockEntityRenderDispatcher().render(module, 1f, new PoseStack(), buffers);
        buffers.endBatch();
        return buffers.drawn.stream().filter(e -> e.getKey() == type).map(e -> e.getValue())
                .flatMap((MeshData mesh) -> mesh.vertices().stream()).toList();
    }

    @Test
    void moduleScreenShowsTheUnitFeedUnderItsCrosshairPattern() {
        BlockPos pos = new BlockPos(7400, 64, 0);
        AimingModuleBlockEntity module = module(pos);
        module.setCrosshairPattern(CrosshairPattern.GREEN);
        aimThrough(pos);
        RenderType feed = AimingBlurShader.renderType(AimingScreenTarget.TEXTURE_ID);
        RenderType crosshair = AimingBlurShader.renderTypeNoBlur(
                ResourceLocation.fromNamespaceAndPath("arcon", "textures/gui/crosshair_pattern_01.png"));

        assertEquals(4, drawn(module, feed).size());
        List<BufferBuilder.Vertex> lines = drawn(module, crosshair);
        assertEquals(20, lines.size());
        assertEquals(CrosshairPattern.GREEN.mainARGB(), lines.get(19).color);

        powered(pos.west(2), false);
        assertTrue(drawn(module, feed).isEmpty());
    }

    @Test
    void captureLeavesTheFrameAloneWithoutASignal() {
        BlockPos pos = new BlockPos(7400, 64, 20);
        AimingModuleBlockEntity module = module(pos);
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();
        int renders = mc.levelRenderer.getRenderLevelCount();
        Runnable capture = () -> AimingWorldCapture.capturePreMainRender(mc.gameRenderer, DeltaTracker.ONE, camera,
                new Matrix4f(), new Matrix4f());

        capture.run(); // not aiming
        aimThrough(pos);
        powered(pos.west(2), false);
        capture.run(); // the unit is unpowered
        powered(pos.west(2), true);
        module.setPairedCamera(null);
        capture.run(); // no unit paired

        assertEquals(renders, mc.levelRenderer.getRenderLevelCount());
        assertEquals(cameraPos, camera.getPosition());
        assertFalse(AimingWorldCapture.isCapturing());
    }
}
