// Stand-in for Flywheel's Instance (not the real interface): one drawable instance of a model.
package dev.engine_room.flywheel.api.instance;

public interface Instance {
    void delete();

    void setChanged();
}
