// Stand-in for Flywheel's VisualizationContext (not the real interface): what a visual is built with.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.instance.InstancerProvider;

import net.minecraft.core.Vec3i;

public interface VisualizationContext {
    InstancerProvider instancerProvider();

    default Vec3i renderOrigin() {
        return Vec3i.ZERO;
    }
}
