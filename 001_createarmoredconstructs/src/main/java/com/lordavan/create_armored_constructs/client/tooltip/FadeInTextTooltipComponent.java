/*
 * Immutable data for one fading tooltip line: its text, its start point within the shared 0-to-1
 * fade progress, and its base colour. ClientFadeInTextTooltipComponent reads all three.
 */
package com.lordavan.create_armored_constructs.client.tooltip;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public class FadeInTextTooltipComponent implements TooltipComponent {
    private final FormattedCharSequence text;
    private final float appearAt; // 0.0 ~ 1.0，在总渐显进度中开始出现的位置
    private final int color; // 字体基础颜色 RGB

    public FadeInTextTooltipComponent(FormattedText text, float appearAt, int color) {
        // The text is flattened to a plain string with an empty style, so only the color field
        // decides its tint.
        this.text = FormattedCharSequence.forward(text.getString(), Style.EMPTY);
        this.appearAt = appearAt;
        this.color = color;
    }

    public FormattedCharSequence getText() {
        return text;
    }

    public float getAppearAt() {
        return appearAt;
    }

    public int getColor() {
        return color;
    }
}
