// Stand-in for Flywheel's DynamicVisual (not the real interface): a visual updated every frame.
package dev.engine_room.flywheel.api.visual;

public interface DynamicVisual extends Visual {
    interface Context {
        float partialTick();
    }
}
