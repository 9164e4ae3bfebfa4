// Stand-in for Flywheel's Transform (not the real interface): an affine transform that can also
// take a whole pose.
package dev.engine_room.flywheel.lib.transform;

public interface Transform<Self extends Transform<Self>> extends Affine<Self> {
}
