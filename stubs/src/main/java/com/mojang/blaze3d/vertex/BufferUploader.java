// Stand-in for Minecraft's (blaze3d) BufferUploader (not the real class): drawing just remembers the mesh.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** The last mesh drawn, for tests. */
    public static MeshData lastDrawn;

    public static void drawWithShader(MeshData meshData) {
        lastDrawn = meshData;
        meshData.close();
    }

    public static void draw(MeshData meshData) {
        lastDrawn = meshData;
        meshData.close();
    }

    public static void reset() {
        lastDrawn = null;
    }
}
