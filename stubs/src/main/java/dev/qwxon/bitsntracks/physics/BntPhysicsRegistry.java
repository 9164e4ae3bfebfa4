// Stand-in for Bits'n'Tracks' BntPhysicsRegistry (not the real class): the set of kinetic block entities driven by physics.
package dev.qwxon.bitsntracks.physics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class BntPhysicsRegistry {
    private static final Set<KineticBlockEntity> ENTRIES = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private BntPhysicsRegistry() {
    }

    public static void add(KineticBlockEntity blockEntity) {
        ENTRIES.add(blockEntity);
    }

    public static void remove(KineticBlockEntity blockEntity) {
        ENTRIES.remove(blockEntity);
    }

    public static boolean contains(KineticBlockEntity blockEntity) {
        return ENTRIES.contains(blockEntity);
    }
}
