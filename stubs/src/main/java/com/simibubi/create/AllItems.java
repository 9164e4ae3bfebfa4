// Stand-in for Create's AllItems (not the real class): the Create items the arcon mod names;
// each is created and registered when first asked for.
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;

public class AllItems {
    public static final ItemEntry<WrenchItem> WRENCH = item("wrench", () -> new WrenchItem(new Item.Properties().stacksTo(1)));
    public static final ItemEntry<Item> BLAZE_CAKE = item("blaze_cake", () -> new Item(new Item.Properties()));
    public static final ItemEntry<Item> CRUSHED_NICKEL = item("crushed_raw_nickel", () -> new Item(new Item.Properties()));
    public static final ItemEntry<Item> GOGGLES = item("goggles", () -> new Item(new Item.Properties().stacksTo(1)));

    private static <T extends Item> ItemEntry<T> item(String name, Supplier<T> factory) {
        return new ItemEntry<>(Create.asResource(name), factory);
    }

    public static void register() {
        WRENCH.get();
        BLAZE_CAKE.get();
        CRUSHED_NICKEL.get();
        GOGGLES.get();
    }
}
