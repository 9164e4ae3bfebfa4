// Stand-in for Flywheel's LightUpdatedVisual (not the real interface): only what the arcon mod uses.
package dev.engine_room.flywheel.api.visual;

public interface LightUpdatedVisual extends Visual {
    void updateLight(float partialTick);
}
