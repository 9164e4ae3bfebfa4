// Stand-in for Flywheel's Model (not the real interface): a model that instances draw.
package dev.engine_room.flywheel.api.model;

public interface Model {
}
