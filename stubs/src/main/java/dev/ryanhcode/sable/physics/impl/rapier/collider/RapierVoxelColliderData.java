// Stand-in for Sable's RapierVoxelColliderData (not the real class): a baked collider id.
package dev.ryanhcode.sable.physics.impl.rapier.collider;

public record RapierVoxelColliderData(int handle) {
}
