// Stand-in for Minecraft's Frustum (not the real class): real view-frustum culling over joml.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class Frustum {
    private final FrustumIntersection intersection = new FrustumIntersection();
    private final Matrix4f matrix = new Matrix4f();
    private Vector4f viewVector;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f frustum, Matrix4f projection) {
        calculateFrustum(frustum, projection);
    }

    public Frustum(Frustum other) {
        this.intersection.set(other.matrix);
        this.matrix.set(other.matrix);
        this.camX = other.camX;
        this.camY = other.camY;
        this.camZ = other.camZ;
        this.viewVector = other.viewVector;
    }

    public Frustum offsetToFullyIncludeCameraCube(int offset) {
        // Returns the frustum unchanged; the game's version steps the camera back along the view
        // vector until a cube of the given size around the camera fits inside.
        return this;
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    private void calculateFrustum(Matrix4f frustum, Matrix4f projection) {
        projection.mul(frustum, this.matrix);
        this.intersection.set(this.matrix);
        this.viewVector = this.matrix.transformTranspose(new Vector4f(0.0F, 0.0F, 1.0F, 0.0F));
    }

    public boolean isVisible(AABB aabb) {
        return cubeInFrustum(aabb.minX, aabb.minY, aabb.minZ, aabb.maxX, aabb.maxY, aabb.maxZ);
    }

    public boolean cubeInFrustum(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        float x0 = (float) (minX - camX);
        float y0 = (float) (minY - camY);
        float z0 = (float) (minZ - camZ);
        float x1 = (float) (maxX - camX);
        float y1 = (float) (maxY - camY);
        float z1 = (float) (maxZ - camZ);
        return intersection.testAab(x0, y0, z0, x1, y1, z1);
    }

    public double getCamX() { return camX; }
    public double getCamY() { return camY; }
    public double getCamZ() { return camZ; }
}
