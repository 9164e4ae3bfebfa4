// Stand-in for Flywheel's VisualizationManager (not the real class): there is no instancing
// backend here, so no level supports visualization.
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.world.level.LevelAccessor;

public interface VisualizationManager {
    static boolean supportsVisualization(LevelAccessor level) {
        return false;
    }
}
