/*
 * Draws one tooltip text line whose opacity rises over time. computeAlpha measures the time since
 * the press moment reported by getCtrlPressTime and waits a fixed hold delay. It then fades the
 * line in at the point set by its appearAt value. renderText merges that alpha with the
 * component's RGB colour into one ARGB value for the font batch.
 */
package com.lordavan.create_armored_constructs.client.tooltip;

import com.lordavan.create_armored_constructs.client.AdvancedTooltipEventHandler;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class ClientFadeInTextTooltipComponent implements ClientTooltipComponent {

    private static final long APPEAR_DURATION_MS = 1000L; // 渐显总时长 ms
    private static final long HOLD_DELAY = 500L; // 等待多久再开始渐显

    private final FadeInTextTooltipComponent component;

    public ClientFadeInTextTooltipComponent(FadeInTextTooltipComponent component) {
        this.component = component;
    }

    @Override
    public int getHeight() {
        return 10;
    }

    @Override
    public int getWidth(Font font) {
        return font.width(component.getText());
    }

    @Override
    public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource bufferSource) {
        float alpha = computeAlpha();
        // Lines whose alpha byte is below 4 are skipped entirely rather than drawn nearly
        // invisible.
        int alphaByte = ((int) (alpha * 255f)) & 0xFF;
        if (alphaByte < 4)
            return;

        // Any alpha bits in the stored colour are dropped so the computed alpha alone sets
        // opacity.
        int baseColor = component.getColor() & 0x00FFFFFF;
        int finalColor = (alphaByte << 24) | baseColor;

        font.drawInBatch(
                component.getText(),
                x, y,
                finalColor,
                true,
                matrix, bufferSource,
                Font.DisplayMode.NORMAL,
                0, 0xF000F0);
    }

    private float computeAlpha() {
        long ctrlPressTime = AdvancedTooltipEventHandler.getCtrlPressTime();
        if (ctrlPressTime <= 0L)
            return 0f;

        // Each line ramps over 0.15 of the progress, which is 150 ms. For example, 1100 ms after
        // the press with appearAt 0.5, loadedTime is 600 and animProgress 0.6. That gives alpha
        // (0.6 - 0.5) / 0.15 = 0.67 and an alpha byte of 170. An appearAt above 0.85 never reaches
        // full opacity.
        long loadedTime = Util.getMillis() - ctrlPressTime - HOLD_DELAY;
        if (loadedTime < 0L)
            return 0f;

        // 先按总时长做基本渐显
        float animProgress = Math.min(1f, loadedTime / (float) APPEAR_DURATION_MS);

        // 再根据组件配置的 appearAt，把它们的激活时间拉开
        return Mth.clamp((animProgress - component.getAppearAt()) / 0.15f, 0f, 1f);
    }
}
