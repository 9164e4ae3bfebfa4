// Stand-in for Minecraft's AbstractTexture (not the real class): hands out fake texture ids; no GL.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Ids come from a counter starting at 1000, not OpenGL; bind and releaseId make no GL calls.
 */
public abstract class AbstractTexture implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int getId() {
        if (this.id == -1) this.id = NEXT_ID.getAndIncrement();
        return this.id;
    }

    public void releaseId() {
        this.id = -1;
    }

    public abstract void load(ResourceManager resourceManager) throws IOException;

    public void bind() {
        getId();
    }

    @Override
    public void close() {}
}
