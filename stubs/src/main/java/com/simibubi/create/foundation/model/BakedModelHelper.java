// Stand-in for Create's BakedModelHelper (not the real class): crops a quad's vertices into a box
// (moving its UVs with it) and shifts the result.
package com.simibubi.create.foundation.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BakedModelHelper {
    private BakedModelHelper() {
    }

    /** Clamps each vertex into crop, recomputes its UV from the quad's position-to-UV map, then adds moveBy. */
    public static int[] cropAndMove(int[] vertexData, TextureAtlasSprite sprite, AABB crop, Vec3 moveBy) {
        // The sprite argument is never read here, whereas Create's version works out the new UVs
        // with the sprite.
        int[] data = vertexData.clone();
        int vertices = data.length / BakedQuadHelper.VERTEX_STRIDE;
        if (vertices < 3) return data;
        Vec3 p0 = BakedQuadHelper.getXYZ(vertexData, 0);
        Vec3 p1 = BakedQuadHelper.getXYZ(vertexData, 1);
        Vec3 p2 = BakedQuadHelper.getXYZ(vertexData, 2);
        float u0 = BakedQuadHelper.getU(vertexData, 0), v0 = BakedQuadHelper.getV(vertexData, 0);

        // The two axes along which the quad extends.
        int[] axes = planeAxes(p0, p1, p2);
        double a1 = comp(p1, axes[0]) - comp(p0, axes[0]), b1 = comp(p1, axes[1]) - comp(p0, axes[1]);
        double a2 = comp(p2, axes[0]) - comp(p0, axes[0]), b2 = comp(p2, axes[1]) - comp(p0, axes[1]);
        double det = a1 * b2 - a2 * b1;
        double du1 = BakedQuadHelper.getU(vertexData, 1) - u0, du2 = BakedQuadHelper.getU(vertexData, 2) - u0;
        double dv1 = BakedQuadHelper.getV(vertexData, 1) - v0, dv2 = BakedQuadHelper.getV(vertexData, 2) - v0;
        double ua = 0, ub = 0, va = 0, vb = 0;
        if (Math.abs(det) > 1e-9) {
            ua = (du1 * b2 - du2 * b1) / det;
            ub = (a1 * du2 - a2 * du1) / det;
            va = (dv1 * b2 - dv2 * b1) / det;
            vb = (a1 * dv2 - a2 * dv1) / det;
        }

        for (int vertex = 0; vertex < vertices; vertex++) {
            Vec3 xyz = BakedQuadHelper.getXYZ(vertexData, vertex);
            Vec3 clamped = new Vec3(clamp(xyz.x, crop.minX, crop.maxX), clamp(xyz.y, crop.minY, crop.maxY), clamp(xyz.z, crop.minZ, crop.maxZ));
            double da = comp(clamped, axes[0]) - comp(p0, axes[0]);
            double db = comp(clamped, axes[1]) - comp(p0, axes[1]);
            BakedQuadHelper.setU(data, vertex, (float) (u0 + ua * da + ub * db));
            BakedQuadHelper.setV(data, vertex, (float) (v0 + va * da + vb * db));
            BakedQuadHelper.setXYZ(data, vertex, clamped.add(moveBy));
        }
        return data;
    }

    private static int[] planeAxes(Vec3 p0, Vec3 p1, Vec3 p2) {
        double ex = Math.abs(p1.x - p0.x) + Math.abs(p2.x - p0.x);
        double ey = Math.abs(p1.y - p0.y) + Math.abs(p2.y - p0.y);
        double ez = Math.abs(p1.z - p0.z) + Math.abs(p2.z - p0.z);
        if (ex <= ey && ex <= ez) return new int[] { 1, 2 };
        if (ey <= ex && ey <= ez) return new int[] { 0, 2 };
        return new int[] { 0, 1 };
    }

    private static double comp(Vec3 v, int axis) {
        return axis == 0 ? v.x : axis == 1 ? v.y : v.z;
    }

    private static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }
}
