// Stand-in for Minecraft's OutlineBufferSource (not the real class): forwards to the wrapped source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class OutlineBufferSource implements MultiBufferSource {
    private final MultiBufferSource.BufferSource bufferSource;
    private int teamR = 255, teamG = 255, teamB = 255, teamA = 255;

    public OutlineBufferSource(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // Returns the plain buffer; vanilla also adds a team-tinted outline copy.
        return bufferSource.getBuffer(renderType);
    }

    public void setColor(int r, int g, int b, int a) {
        this.teamR = r; this.teamG = g; this.teamB = b; this.teamA = a;
    }

    public void endOutlineBatch() {}
}
