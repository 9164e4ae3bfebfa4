// Stand-in for Flywheel's Instancer (not the real interface): hands out instances of one model.
package dev.engine_room.flywheel.api.instance;

public interface Instancer<I extends Instance> {
    I createInstance();
}
