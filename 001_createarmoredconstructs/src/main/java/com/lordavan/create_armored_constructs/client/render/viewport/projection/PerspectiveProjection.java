/*
 * Builds a perspective projection matrix from a vertical field of view fixed at construction. The
 * aspect ratio comes from the viewport size passed to each buildMatrix call, so the vertical angle
 * stays constant while the horizontal angle widens or narrows with the viewport. It also reports
 * the perspective render space, an optics descriptor and a diagnostic name.
 */
package com.lordavan.create_armored_constructs.client.render.viewport.projection;

import com.lordavan.create_armored_constructs.client.render.viewport.OpticsDescriptor;
import com.lordavan.create_armored_constructs.client.render.viewport.ProjectionProfile;
import com.lordavan.create_armored_constructs.client.render.viewport.RenderSpace;

import org.joml.Matrix4f;

/**
 * 透视投影.
 *
 * <p>参数: {@code fovYDegrees} (纵向视场角，度; 横向由 aspect 反推保持 FOV 一致).
 */
public final class PerspectiveProjection implements ProjectionProfile {

    private final float fovYDegrees;
    private final OpticsDescriptor descriptor;

    public PerspectiveProjection(float fovYDegrees) {
        this(fovYDegrees, OpticsDescriptor.empty());
    }

    public PerspectiveProjection(float fovYDegrees, OpticsDescriptor descriptor) {
        // The angle must lie strictly between 0 and 180 degrees. At either bound the tangent of
        // half the angle is zero or unbounded, and the matrix degenerates.
        if (fovYDegrees <= 0f || fovYDegrees >= 180f) {
            throw new IllegalArgumentException("fovYDegrees out of range: " + fovYDegrees);
        }
        this.fovYDegrees = fovYDegrees;
        this.descriptor = descriptor;
    }

    public float fovYDegrees() { return fovYDegrees; }

    @Override
    public Matrix4f buildMatrix(int viewportWidth, int viewportHeight, float nearPlane, float farPlane) {
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            throw new IllegalArgumentException("invalid viewport: " + viewportWidth + "x" + viewportHeight);
        }
        float aspect = (float) viewportWidth / (float) viewportHeight;
        // JOML takes the angle in radians, so 70 degrees is passed as about 1.2217.
        return new Matrix4f().setPerspective(
                (float) Math.toRadians(fovYDegrees), aspect, nearPlane, farPlane);
    }

    @Override
    public RenderSpace renderSpace() { return RenderSpace.PERSPECTIVE_3D; }

    @Override
    public OpticsDescriptor descriptor() { return descriptor; }

    @Override
    public String diagnosticName() {
        return "perspective(fov=" + fovYDegrees + "°)";
    }

}
