// Stand-in for Sable's VoxelNeighborhoodState (not the real class).
package dev.ryanhcode.sable.physics.chunk;

public enum VoxelNeighborhoodState {
    EMPTY(0),
    INTERIOR(1),
    FACE(2),
    EDGE(3),
    CORNER(4);

    private final int byteRepresentation;

    VoxelNeighborhoodState(int byteRepresentation) {
        this.byteRepresentation = byteRepresentation;
    }

    public int byteRepresentation() {
        return byteRepresentation;
    }
}
