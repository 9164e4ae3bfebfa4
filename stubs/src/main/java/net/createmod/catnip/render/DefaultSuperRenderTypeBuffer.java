// Stand-in for Catnip's DefaultSuperRenderTypeBuffer (not the real class): nothing is buffered or
// drawn; getBuffer gives no consumer.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;

public class DefaultSuperRenderTypeBuffer implements SuperRenderTypeBuffer {
    private static final DefaultSuperRenderTypeBuffer INSTANCE = new DefaultSuperRenderTypeBuffer();
    private int draws;

    public static DefaultSuperRenderTypeBuffer getInstance() {
        return INSTANCE;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        return null;
    }

    @Override
    public void draw() {
        draws++;
    }

    public int drawCount() {
        return draws;
    }
}
