package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.AimingModuleBlock;
import com.lordavan.create_armored_constructs.block.OpticalObservationUnitBlock;
import com.lordavan.create_armored_constructs.block.RangefinderBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Shows a "linked with" message near the hotbar when holding an optical
 * observation unit that has valid pairing targets. Drawn on the hotbar layer with
 * adjusted y so the message sits above the hotbar.
 * <p>
 * Also highlights the paired aiming module / rangefinder block(s) with a green outline
 * while the unit is in hand. For multiple pairings, the outline slot uses the block
 * position so each block keeps its own line.
 */
@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class OpticalObservationUnitHudOverlay {

    /** Prefix for Outliner slots so multiple outlines never collide. */
    private static final String OUTLINE_SLOT = "arcon:oou_pairing";

    /** Green outline color. */
    private static final int OUTLINE_COLOR = 0x4ADE80;

    private OpticalObservationUnitHudOverlay() { }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiLayerEvent.Post event) {
        ResourceLocation name = event.getName();
        if (!VanillaGuiLayers.HOTBAR.equals(name)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Level level = mc.level;
        if (player == null || level == null || mc.options.hideGui) {
            return;
        }

        List<BlockPos> targets = collectValidTargets(player.getMainHandItem(), level);
        if (targets.isEmpty()) {
            targets = collectValidTargets(player.getOffhandItem(), level);
        }
        if (targets.isEmpty()) {
            return;
        }

        BlockPos firstTarget = targets.get(0);
        BlockState firstState = level.getBlockState(firstTarget);
        Component blockName = Component.translatable(firstState.getBlock().getDescriptionId())
            .copy()
            .withStyle(ChatFormatting.WHITE);
        Component baseLine = Component.translatable("message.arcon.optical_observation_unit.linked_with", blockName)
            .withStyle(ChatFormatting.GREEN);
        Component line = baseLine;
        if (targets.size() > 1) {
            line = Component.empty()
                .append(baseLine)
                .append(Component.literal(" (+" + (targets.size() - 1) + ")").withStyle(ChatFormatting.GREEN));
        }

        GuiGraphics gg = event.getGuiGraphics();
        Font font = mc.font;
        int screenWidth = gg.guiWidth();
        int screenHeight = gg.guiHeight();
        int textWidth = font.width(line);
        int x = (screenWidth - textWidth) / 2;
        // Place the message above the hotbar area.
        int y = screenHeight - 59 - 11;
        gg.drawString(font, line, x, y, 0xFFFFFFFF, true);
    }

    /**
     * Draws a green selection-style outline around each paired block
     * while the player holds the unit. Unique slots per block avoid overwriting when
     * multiple links exist.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Level level = mc.level;
        if (player == null || level == null) {
            return;
        }

        List<BlockPos> targets = collectValidTargets(player.getMainHandItem(), level);
        if (targets.isEmpty()) {
            targets = collectValidTargets(player.getOffhandItem(), level);
        }
        if (targets.isEmpty()) {
            return;
        }

        Outliner outliner = Outliner.getInstance();
        for (BlockPos target : targets) {
            String slot = OUTLINE_SLOT + ":" + target.asLong();
            AABB aabb = new AABB(target);
            outliner.chaseAABB(slot, aabb)
                .colored(OUTLINE_COLOR)
                .lineWidth(1 / 16f)
                .disableLineNormals();
        }
    }

    /** Returns pairing targets that are still aiming modules / rangefinders (valid link). */
    private static List<BlockPos> collectValidTargets(ItemStack stack, Level level) {
        if (stack.isEmpty()) {
            return Collections.emptyList();
        }
        if (!stack.is(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_ITEM.get())) {
            return Collections.emptyList();
        }
        List<BlockPos> raw = OpticalObservationUnitBlock.getPairingTargets(stack);
        if (raw.isEmpty()) {
            return Collections.emptyList();
        }
        List<BlockPos> valid = new ArrayList<>(raw.size());
        for (BlockPos p : raw) {
            BlockState st = level.getBlockState(p);
            if (st.getBlock() instanceof AimingModuleBlock || st.getBlock() instanceof RangefinderBlock) {
                valid.add(p);
            }
        }
        return valid;
    }
}
