// Stand-in for Minecraft's (blaze3d) VertexFormat (not the real class): a named list of element names.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elementNames;

    public VertexFormat(String name, List<String> elementNames) {
        this.name = name;
        this.elementNames = List.copyOf(elementNames);
    }

    public List<String> getElementAttributeNames() { return elementNames; }

    public boolean contains(String elementName) { return elementNames.contains(elementName); }

    @Override public String toString() { return "VertexFormat[" + name + "]" + elementNames; }

    public enum Mode {
        LINES(2, 2, 2, false),
        LINE_STRIP(2, 2, 1, true),
        DEBUG_LINES(2, 2, 2, false),
        DEBUG_LINE_STRIP(2, 2, 1, true),
        TRIANGLES(3, 3, 3, false),
        TRIANGLE_STRIP(3, 3, 1, true),
        TRIANGLE_FAN(3, 3, 1, true),
        QUADS(4, 4, 4, false);

        public final int primitiveLength;
        public final int primitiveStride;
        public final boolean connectedPrimitives;
        private final int verticesPerPrimitive;

        Mode(int verticesPerPrimitive, int primitiveLength, int primitiveStride, boolean connectedPrimitives) {
            this.verticesPerPrimitive = verticesPerPrimitive;
            this.primitiveLength = primitiveLength;
            this.primitiveStride = primitiveStride;
            this.connectedPrimitives = connectedPrimitives;
        }

        public int indexCount(int vertices) {
            // LINES gives the plain vertex count here, unlike Minecraft, where LINES, like QUADS,
            // gives vertices / 4 * 6.
            return this == QUADS ? vertices / 4 * 6 : vertices;
        }
    }
}
