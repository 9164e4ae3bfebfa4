// Stand-in for Ponder's PonderUI (not the real class): a screen over a list of scenes; only the
// active scene is tracked.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;

public class PonderUI extends AbstractSimiScreen {
    private final List<PonderScene> scenes;
    private int index;

    public PonderUI(List<PonderScene> scenes) {
        this.scenes = scenes;
    }

    public PonderScene getActiveScene() {
        return scenes.isEmpty() ? null : scenes.get(index);
    }

    public void setIndex(int index) {
        this.index = Math.max(0, Math.min(index, scenes.size() - 1));
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }
}
