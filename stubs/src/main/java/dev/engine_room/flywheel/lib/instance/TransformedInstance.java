// Stand-in for Flywheel's TransformedInstance (not the real class): keeps its pose matrix, colour,
// light and state; nothing is drawn.
package dev.engine_room.flywheel.lib.instance;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.transform.Transform;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class TransformedInstance implements FlatLit, Transform<TransformedInstance> {
    public final Matrix4f pose = new Matrix4f();
    public byte red = (byte) 0xFF, green = (byte) 0xFF, blue = (byte) 0xFF, alpha = (byte) 0xFF;
    public int light;
    public int overlay;
    private boolean deleted;
    private int changes;

    public TransformedInstance setIdentityTransform() {
        pose.identity();
        return this;
    }

    public TransformedInstance setTransform(PoseStack.Pose pose) {
        this.pose.set(pose.pose());
        return this;
    }

    public TransformedInstance setTransform(PoseStack stack) {
        return setTransform(stack.last());
    }

    public TransformedInstance setTransform(Matrix4fc pose) {
        this.pose.set(pose);
        return this;
    }

    public TransformedInstance setZeroTransform() {
        pose.zero();
        return this;
    }

    @Override
    public TransformedInstance translate(float x, float y, float z) {
        pose.translate(x, y, z);
        return this;
    }

    @Override
    public TransformedInstance rotate(Quaternionfc quaternion) {
        pose.rotate(quaternion);
        return this;
    }

    @Override
    public TransformedInstance scale(float x, float y, float z) {
        pose.scale(x, y, z);
        return this;
    }

    public TransformedInstance color(int r, int g, int b, int a) {
        red = (byte) r;
        green = (byte) g;
        blue = (byte) b;
        alpha = (byte) a;
        return this;
    }

    public TransformedInstance color(int rgb) {
        return color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 0xFF);
    }

    public TransformedInstance colorArgb(int argb) {
        return color((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >> 24) & 0xFF);
    }

    @Override
    public TransformedInstance light(int packedLight) {
        this.light = packedLight;
        return this;
    }

    public TransformedInstance overlay(int overlay) {
        this.overlay = overlay;
        return this;
    }

    @Override
    public void setChanged() {
        // Only counts calls here; Flywheel's instance marks its handle so that the changed data is
        // uploaded.
        changes++;
    }

    public int changeCount() {
        return changes;
    }

    @Override
    public void delete() {
        // Only sets a flag here; Flywheel's delete removes the instance from its instancer.
        deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
