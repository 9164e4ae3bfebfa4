// Stand-in for Minecraft's (blaze3d) RenderTarget (not the real class): only what the arcon mod uses; no GL.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextId = 1;
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    private final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        createBuffers(width, height, clearError);
    }

    public void createBuffers(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
        this.viewWidth = width;
        this.viewHeight = height;
        // Ids come from a static counter in this stub, while Minecraft gets them from OpenGL. No
        // framebuffer or texture is created.
        this.frameBufferId = nextId++;
        this.colorTextureId = nextId++;
        this.depthBufferId = useDepth ? nextId++ : -1;
    }

    public void destroyBuffers() {
        frameBufferId = -1;
        colorTextureId = -1;
        depthBufferId = -1;
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearChannels[0] = r; clearChannels[1] = g; clearChannels[2] = b; clearChannels[3] = a;
    }

    public float[] getClearColor() {
        return clearChannels.clone();
    }

    /**
     * In this stub clear, bindWrite, unbindWrite, bindRead, unbindRead and blitToScreen have empty
     * bodies. In Minecraft they issue OpenGL calls on the framebuffer.
     */
    public void clear(boolean clearError) {
    }

    public void bindWrite(boolean setViewport) {
    }

    public void unbindWrite() {
    }

    public void bindRead() {
    }

    public void unbindRead() {
    }

    public void blitToScreen(int width, int height) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }
}
