/*
 * Renders the hull armour tooltip in two phases chosen by the component's progress. Below 1 it
 * draws a 2-pixel progress bar in a 10-pixel row. At 1 or more it loops a 20-frame perforation
 * animation scaled to the component's width while keeping a 42:24 frame shape. getHeight uses the
 * same test, so the reserved space matches what renderImage draws.
 */
package com.lordavan.create_armored_constructs.client.tooltip;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端渲染器：处理穿孔动画的计算和 blit 绘制
 */
public class ClientHullArmorTooltipComponent implements ClientTooltipComponent {

    private final HullArmorTooltipComponent component;

    // 动画资源准备
    private final ResourceLocation[] ANIMATION_FRAMES = new ResourceLocation[20];

    public ClientHullArmorTooltipComponent(HullArmorTooltipComponent component) {
        this.component = component;
        // Frame paths are built once per renderer and numbered from 1, so array index i holds
        // anim_(i+1).
        for (int i = 0; i < 20; i++) {
            ANIMATION_FRAMES[i] = ResourceLocation.fromNamespaceAndPath("arcon",
                    "textures/gui/tooltip/perforation/anim_" + (i + 1) + ".png");
        }
    }

    @Override
    public int getHeight() {
        int targetWidth = component.getMaxWidth();
        // 42:24 是原图宽高比
        int targetHeight = (int) (targetWidth * (24.0 / 42.0));

        // With maxWidth 84 the image is 48 pixels tall and the row reserves 52, leaving room for
        // the image drawn at y + 2.
        return component.getProgress() < 1.0F ? 10 : targetHeight + 4;
    }

    @Override
    public int getWidth(Font font) {
        return component.getMaxWidth();
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics guiGraphics) {
        float progress = component.getProgress();

        int targetWidth = component.getMaxWidth();
        int targetHeight = (int) (targetWidth * (24.0 / 42.0));

        // 为了防止后续的渲染串台，提供一个小型的保护
        guiGraphics.pose().pushPose();

        // For example, progress 0.25 at width 84 fills 21 pixels of white over the 84-pixel grey
        // track.
        if (progress < 1.0F) {
            // 阶段一：进度条状态 (>>>--------...)
            int barWidth = (int) (targetWidth * progress);
            int barHeight = 2;
            int barY = y + 4;

            guiGraphics.fill(x, barY, x + targetWidth, barY + barHeight, 0xFF444444); // 深灰色轨道
            guiGraphics.fill(x, barY, x + barWidth, barY + barHeight, 0xFFFFFFFF); // 亮白色进度
        } else {
            // 阶段二：渲染动画 (20 帧)
            long time = Util.getMillis();
            // The frame index follows wall-clock time, not progress. At 12345 ms it is 123 % 20 =
            // 3, which draws anim_4.
            int frame = (int) ((time / 100) % 20); // 每 100ms 切换一帧，总耗时 2 秒，完美循环

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // 使用 blit 的全参重载，按目标尺寸缩放整张帧图
            guiGraphics.blit(
                    ANIMATION_FRAMES[frame],
                    x, y + 2,
                    targetWidth, targetHeight,
                    0.0F, 0.0F,
                    42, 24,
                    42, 24);
        }

        guiGraphics.pose().popPose();
    }
}
