// Stand-in for Minecraft's ViewArea (not the real class): the view distance only; no section grid.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.level.Level;

public class ViewArea {
    protected final LevelRenderer levelRenderer;
    protected final Level level;
    protected int viewDistance;

    public ViewArea(SectionRenderDispatcher dispatcher, Level level, int viewDistance, LevelRenderer levelRenderer) {
        this.levelRenderer = levelRenderer;
        this.level = level;
        this.viewDistance = viewDistance;
    }

    public int getViewDistance() { return viewDistance; }

    public void releaseAllBuffers() {}
}
