package com.lordavan.create_armored_constructs.client.render.viewport;

/**
 * Taxonomy of render coordinate spaces used by the viewport / surface registries.
 *
 * <p>Pure data. No rendering behavior here.
 */
public enum RenderSpace {

    /** 3D scene draws through the standard perspective projection. */
    PERSPECTIVE_3D,

    /** 3D scene draws through an orthographic projection. */
    ORTHOGRAPHIC_3D,

    /** Screen-space 2D overlay. */
    SCREEN_SPACE_2D,

    /** Radial / circular 2D projection. */
    RADIAL_2D
}
