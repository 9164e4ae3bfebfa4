// Stand-in for Flywheel's Visual (not the real interface): only what the arcon mod uses.
package dev.engine_room.flywheel.api.visual;

public interface Visual {
    void update(float partialTick);

    void delete();
}
