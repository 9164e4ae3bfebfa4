// Stand-in for Minecraft's (blaze3d) MeshData (not the real class): the vertices a BufferBuilder collected.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * close() frees nothing, where the real MeshData releases its native vertex memory.
 */
public class MeshData implements AutoCloseable {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final List<BufferBuilder.Vertex> vertices;

    public MeshData(VertexFormat format, VertexFormat.Mode mode, List<BufferBuilder.Vertex> vertices) {
        this.format = format;
        this.mode = mode;
        this.vertices = List.copyOf(vertices);
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public List<BufferBuilder.Vertex> vertices() { return vertices; }
    public int vertexCount() { return vertices.size(); }

    @Override
    public void close() {}
}
