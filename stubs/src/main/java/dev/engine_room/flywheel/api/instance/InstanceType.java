// Stand-in for Flywheel's InstanceType (not the real interface): makes new instances of one kind.
package dev.engine_room.flywheel.api.instance;

public interface InstanceType<I extends Instance> {
    I create();
}
