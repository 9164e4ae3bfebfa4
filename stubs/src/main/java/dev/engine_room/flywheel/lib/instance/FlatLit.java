// Stand-in for Flywheel's FlatLit (not the real interface): an instance with one packed light value.
package dev.engine_room.flywheel.lib.instance;

import dev.engine_room.flywheel.api.instance.Instance;

public interface FlatLit extends Instance {
    FlatLit light(int packedLight);

    default FlatLit light(int blockLight, int skyLight) {
        return light((blockLight & 0xF) << 4 | (skyLight & 0xF) << 20);
    }

    static void relight(int packedLight, FlatLit... instances) {
        if (instances == null) return;
        for (FlatLit instance : instances) {
            if (instance != null) {
                instance.light(packedLight);
                instance.setChanged();
            }
        }
    }
}
