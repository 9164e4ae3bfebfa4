// Stand-in for Minecraft's (blaze3d) VertexSorting (not the real class): sorts by distance for real.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(0.0F, 0.0F, 0.0F);
    VertexSorting ORTHOGRAPHIC_Z = byDistance(v -> -v.z());

    static VertexSorting byDistance(float x, float y, float z) {
        return byDistance(new Vector3f(x, y, z));
    }

    static VertexSorting byDistance(Vector3f origin) {
        return byDistance(origin::distanceSquared);
    }

    static VertexSorting byDistance(DistanceFunction function) {
        return centroids -> {
            float[] distances = new float[centroids.length];
            Integer[] order = new Integer[centroids.length];
            for (int i = 0; i < centroids.length; i++) {
                distances[i] = function.apply(centroids[i]);
                order[i] = i;
            }
            java.util.Arrays.sort(order, (a, b) -> Float.compare(distances[b], distances[a]));
            int[] result = new int[order.length];
            for (int i = 0; i < order.length; i++) result[i] = order[i];
            return result;
        };
    }

    int[] sort(Vector3f[] centroids);

    interface DistanceFunction {
        float apply(Vector3f v);
    }
}
