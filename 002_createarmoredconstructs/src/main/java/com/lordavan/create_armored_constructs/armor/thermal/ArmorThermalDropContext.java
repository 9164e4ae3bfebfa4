/*
 * Holds, per thread, the thermal record for a running drop action. current returns null outside
 * run.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

public final class ArmorThermalDropContext {
    private static final ThreadLocal<ArmorThermalRecord> CURRENT = new ThreadLocal<>();

    private ArmorThermalDropContext() {
    }

    public static ArmorThermalRecord current() {
        return CURRENT.get();
    }

    public static void run(ArmorThermalRecord r, Runnable drop) {
        // Saving the previous value lets runs nest and restores it even if the drop throws. An
        // empty slot is removed rather than set to null.
        var old = CURRENT.get();
        CURRENT.set(r);
        try {
            drop.run();
        } finally {
            if (old == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(old);
            }
        }
    }
}
