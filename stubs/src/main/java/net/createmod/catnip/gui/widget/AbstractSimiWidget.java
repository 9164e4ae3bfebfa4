// Stand-in for Catnip's AbstractSimiWidget (not the real class): a widget with a tooltip and click
// callbacks; drawing does nothing.
package net.createmod.catnip.gui.widget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSimiWidget extends AbstractWidget {
    protected float z;
    protected boolean wasHovered = false;
    protected List<Component> toolTip = new LinkedList<>();
    protected final List<BiConsumer<Integer, Integer>> onClick = new ArrayList<>();

    protected AbstractSimiWidget(int x, int y) {
        this(x, y, 16, 16);
    }

    protected AbstractSimiWidget(int x, int y, int width, int height) {
        this(x, y, width, height, Component.empty());
    }

    protected AbstractSimiWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T withCallback(BiConsumer<Integer, Integer> cb) {
        this.onClick.add(cb);
        return (T) this;
    }

    public <T extends AbstractSimiWidget> T withCallback(Runnable cb) {
        return withCallback((x, y) -> cb.run());
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T atZLevel(float z) {
        this.z = z;
        return (T) this;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }

    public void tick() {
    }

    public void runCallback(double mouseX, double mouseY) {
        onClick.forEach(cb -> cb.accept((int) mouseX, (int) mouseY));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        runCallback(mouseX, mouseY);
    }

    /**
     * Does nothing in this stub, so wasHovered never changes. Catnip's widget draws itself here
     * and records whether it was hovered.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
