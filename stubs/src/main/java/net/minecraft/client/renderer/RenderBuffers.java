// Stand-in for Minecraft's RenderBuffers (not the real class): the shared buffer sources.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final MultiBufferSource.BufferSource crumblingBufferSource = new MultiBufferSource.BufferSource();
    private final OutlineBufferSource outlineBufferSource = new OutlineBufferSource(bufferSource);

    public RenderBuffers() {}

    /**
     * bitsetSize is ignored; vanilla uses it to size its section buffer pool.
     */
    public RenderBuffers(int bitsetSize) {}

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public MultiBufferSource.BufferSource crumblingBufferSource() { return crumblingBufferSource; }
    public OutlineBufferSource outlineBufferSource() { return outlineBufferSource; }
}
