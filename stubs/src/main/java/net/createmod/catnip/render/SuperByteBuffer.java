// Stand-in for Catnip's SuperByteBuffer (not the real class): keeps its transform, colour, light
// and overlay; rendering into a vertex consumer draws nothing.
package net.createmod.catnip.render;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.transform.TransformStack;

import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class SuperByteBuffer implements TransformStack<SuperByteBuffer> {
    private final PartialModel model;
    private final BlockState state;
    private final Deque<Matrix4f> stack = new ArrayDeque<>();
    private int color = 0xFFFFFFFF;
    private int light;
    private int overlay;
    private int renders;

    public SuperByteBuffer(PartialModel model, BlockState state) {
        this.model = model;
        this.state = state;
        stack.push(new Matrix4f());
    }

    public PartialModel getModel() { return model; }
    public BlockState getState() { return state; }
    public Matrix4f getTransform() { return new Matrix4f(stack.peek()); }
    public int getColor() { return color; }
    public int getLight() { return light; }
    public int getOverlay() { return overlay; }
    public int renderCount() { return renders; }

    public void renderInto(PoseStack ms, VertexConsumer consumer) {
        renders++;
        reset();
    }

    public SuperByteBuffer reset() {
        stack.clear();
        stack.push(new Matrix4f());
        color = 0xFFFFFFFF;
        light = 0;
        overlay = 0;
        return this;
    }

    @Override
    public SuperByteBuffer translate(float x, float y, float z) {
        stack.peek().translate(x, y, z);
        return this;
    }

    @Override
    public SuperByteBuffer rotate(Quaternionfc quaternion) {
        stack.peek().rotate(quaternion);
        return this;
    }

    @Override
    public SuperByteBuffer scale(float x, float y, float z) {
        stack.peek().scale(x, y, z);
        return this;
    }

    @Override
    public SuperByteBuffer pushPose() {
        stack.push(new Matrix4f(stack.peek()));
        return this;
    }

    @Override
    public SuperByteBuffer popPose() {
        if (stack.size() > 1) stack.pop();
        return this;
    }

    public SuperByteBuffer color(int r, int g, int b, int a) {
        color = ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
        return this;
    }

    public SuperByteBuffer color(int argb) {
        color = argb;
        return this;
    }

    public SuperByteBuffer light(int packedLight) {
        light = packedLight;
        return this;
    }

    public SuperByteBuffer overlay(int overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * This stub ignores the call and changes nothing; in Catnip it makes the buffer skip diffuse
     * shading when it is rendered.
     */
    public SuperByteBuffer disableDiffuse() {
        return this;
    }
}
