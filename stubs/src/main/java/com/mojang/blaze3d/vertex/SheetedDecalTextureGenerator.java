// Stand-in for Minecraft's (blaze3d) SheetedDecalTextureGenerator (not the real class): forwards to the
// wrapped consumer, deriving the decal UV from the vertex position like the real one.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SheetedDecalTextureGenerator implements VertexConsumer {
    private final VertexConsumer delegate;
    private final Matrix4f cameraInversePose;
    private final Matrix3f normalInversePose;
    private final float textureScale;
    private final Vector3f worldPos = new Vector3f();
    private final Vector3f normal = new Vector3f();
    private float x, y, z;

    public SheetedDecalTextureGenerator(VertexConsumer delegate, PoseStack.Pose pose, float textureScale) {
        this.delegate = delegate;
        this.cameraInversePose = new Matrix4f(pose.pose()).invert();
        this.normalInversePose = new Matrix3f(pose.normal()).invert();
        this.textureScale = textureScale;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        this.x = x; this.y = y; this.z = z;
        delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        delegate.setColor(-1);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
        delegate.setNormal(normalX, normalY, normalZ);
        normalInversePose.transform(normalX, normalY, normalZ, normal);
        cameraInversePose.transformPosition(x, y, z, worldPos);
        float u, v;
        float ax = Math.abs(normal.x), ay = Math.abs(normal.y), az = Math.abs(normal.z);
        if (ay >= ax && ay >= az) { u = worldPos.x; v = normal.y > 0 ? -worldPos.z : worldPos.z; }
        else if (ax >= az) { u = normal.x > 0 ? -worldPos.z : worldPos.z; v = -worldPos.y; }
        else { u = normal.z > 0 ? worldPos.x : -worldPos.x; v = -worldPos.y; }
        delegate.setUv(-u * textureScale, -v * textureScale);
        return this;
    }
}
