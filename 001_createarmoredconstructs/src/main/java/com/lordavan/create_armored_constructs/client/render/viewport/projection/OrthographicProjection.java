/*
 * Builds an orthographic projection matrix whose box is symmetric about the view axis. The
 * vertical half-extent in world units is fixed at construction. The horizontal half-extent is
 * derived from the viewport's aspect ratio on each buildMatrix call. It also reports the
 * orthographic render space, an optics descriptor and a readable name for diagnostics.
 */
package com.lordavan.create_armored_constructs.client.render.viewport.projection;

import com.lordavan.create_armored_constructs.client.render.viewport.OpticsDescriptor;
import com.lordavan.create_armored_constructs.client.render.viewport.ProjectionProfile;
import com.lordavan.create_armored_constructs.client.render.viewport.RenderSpace;

import org.joml.Matrix4f;

/**
 * 正交投影.
 *
 * <p>参数: {@code halfHeightWorld} (上下半高世界单位，aspect 由 viewport 反推)。
 * 上下左右两两对称。
 */
public final class OrthographicProjection implements ProjectionProfile {

    private final float halfHeightWorld;
    private final OpticsDescriptor descriptor;

    public OrthographicProjection(float halfHeightWorld) {
        this(halfHeightWorld, OpticsDescriptor.empty());
    }

    /**
     * Zero and negative half-heights are rejected because they would give an empty or inverted
     * box. The descriptor is stored as given.
     */
    public OrthographicProjection(float halfHeightWorld, OpticsDescriptor descriptor) {
        if (halfHeightWorld <= 0f) {
            throw new IllegalArgumentException("halfHeightWorld must be > 0: " + halfHeightWorld);
        }
        this.halfHeightWorld = halfHeightWorld;
        this.descriptor = descriptor;
    }

    public float halfHeightWorld() { return halfHeightWorld; }

    @Override
    public Matrix4f buildMatrix(int viewportWidth, int viewportHeight, float nearPlane, float farPlane) {
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            throw new IllegalArgumentException("invalid viewport: " + viewportWidth + "x" + viewportHeight);
        }
        float aspect = (float) viewportWidth / (float) viewportHeight;
        float halfH = halfHeightWorld;
        // Width follows the viewport so world units stay square. A 1920x1080 viewport with
        // halfHeightWorld 10 gives aspect 1.778 and halfW 17.78.
        float halfW = halfH * aspect;
        return new Matrix4f().setOrtho(-halfW, halfW, -halfH, halfH, nearPlane, farPlane);
    }

    @Override
    public RenderSpace renderSpace() { return RenderSpace.ORTHOGRAPHIC_3D; }

    @Override
    public OpticsDescriptor descriptor() { return descriptor; }

    @Override
    public String diagnosticName() {
        return "ortho(halfH=" + halfHeightWorld + ")";
    }

}
