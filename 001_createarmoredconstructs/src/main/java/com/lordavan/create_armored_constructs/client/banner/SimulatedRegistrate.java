/*
 * Keeps a process-wide list of item suppliers that any code can append to and read back through an
 * unmodifiable view.
 */
package com.lordavan.create_armored_constructs.client.banner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class SimulatedRegistrate {
    /**
     * Copy-on-write, so a reader iterating the list sees a snapshot and never fails on an add made
     * during iteration; duplicates are kept.
     */
    private static final List<Supplier<Item>> TAB_ITEMS = new CopyOnWriteArrayList<>();

    public static void addTabItem(Supplier<Item> item) {
        TAB_ITEMS.add(item);
    }

    public static List<Supplier<Item>> getTabItems() {
        // The view is live, so items added later show through it.
        return Collections.unmodifiableList(TAB_ITEMS);
    }
}
