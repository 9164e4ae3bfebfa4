package com.lordavan.create_armored_constructs.client.render.viewport;

import org.joml.Matrix4f;

/**
 * Projection/framing policy for a {@link ViewportContext}.
 *
 * <p>A projection profile owns:
 * <ul>
 *   <li>The {@link RenderSpace} the contents are drawn into.</li>
 *   <li>The projection matrix construction.</li>
 *   <li>An optional {@link OpticsDescriptor} with auxiliary parameters.</li>
 * </ul>
 *
 * <p>It does not render anything itself.
 */
public interface ProjectionProfile {

    /** Render space dispatched by this profile. */
    RenderSpace renderSpace();

    /**
     * Build a projection matrix for a viewport of the given pixel dimensions.
     */
    Matrix4f buildMatrix(int width, int height, float nearPlane, float farPlane);

    /** Optional optics descriptor; empty by default. */
    default OpticsDescriptor descriptor() { return OpticsDescriptor.empty(); }

    /** Diagnostics name for telemetry. */
    String diagnosticName();
}
