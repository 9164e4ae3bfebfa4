// Stand-in for Minecraft's (com.mojang.math) Transformation (not the real class): a 4x4 affine matrix.
package com.mojang.math;

import java.util.Objects;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jetbrains.annotations.Nullable;

public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(new Matrix4f());
    private final Matrix4f matrix;

    public Transformation(@Nullable Matrix4f matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    public Transformation(@Nullable Vector3f translation, @Nullable Quaternionf leftRotation, @Nullable Vector3f scale, @Nullable Quaternionf rightRotation) {
        Matrix4f m = new Matrix4f();
        if (translation != null) m.translation(translation);
        if (leftRotation != null) m.rotate(leftRotation);
        if (scale != null) m.scale(scale);
        if (rightRotation != null) m.rotate(rightRotation);
        this.matrix = m;
    }

    public static Transformation identity() { return IDENTITY; }

    public Transformation compose(Transformation other) {
        return new Transformation(new Matrix4f(matrix).mul(other.matrix));
    }

    @Nullable
    public Transformation inverse() {
        if (this == IDENTITY) return this;
        Matrix4f inv = new Matrix4f(matrix);
        return inv.determinant() == 0.0F ? null : new Transformation(inv.invert());
    }

    public Matrix4f getMatrix() { return new Matrix4f(matrix); }
    /**
     * These read values back from the matrix, unlike Minecraft's class, which returns the
     * translation, left rotation and scale it was given or decomposed; with a right rotation or a
     * non-uniform scale, getLeftRotation and getScale can differ from those.
     */
    public Vector3f getTranslation() { return matrix.getTranslation(new Vector3f()); }
    public Quaternionf getLeftRotation() { return matrix.getUnnormalizedRotation(new Quaternionf()); }
    public Vector3f getScale() { return matrix.getScale(new Vector3f()); }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Transformation t && Objects.equals(matrix, t.matrix));
    }

    @Override
    public int hashCode() { return Objects.hashCode(matrix); }
}
