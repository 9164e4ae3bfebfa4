// Stand-in for Minecraft's Items (not the real class): the vanilla items the arcon mod and the stand-ins name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;

/**
 * Only these few vanilla items are registered in this stub, whereas the game's Items registers
 * every vanilla item.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    /**
     * Here the iron pickaxe is a plain DiggerItem with default properties, unlike the game, which
     * makes it a PickaxeItem with attack damage and speed attributes.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(Tiers.IRON, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties()));
    public static final Item WHITE_DYE = dye("white_dye", DyeColor.WHITE);
    public static final Item ORANGE_DYE = dye("orange_dye", DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = dye("magenta_dye", DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = dye("light_blue_dye", DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = dye("yellow_dye", DyeColor.YELLOW);
    public static final Item LIME_DYE = dye("lime_dye", DyeColor.LIME);
    public static final Item PINK_DYE = dye("pink_dye", DyeColor.PINK);
    public static final Item GRAY_DYE = dye("gray_dye", DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = dye("light_gray_dye", DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = dye("cyan_dye", DyeColor.CYAN);
    public static final Item PURPLE_DYE = dye("purple_dye", DyeColor.PURPLE);
    public static final Item BLUE_DYE = dye("blue_dye", DyeColor.BLUE);
    public static final Item BROWN_DYE = dye("brown_dye", DyeColor.BROWN);
    public static final Item GREEN_DYE = dye("green_dye", DyeColor.GREEN);
    public static final Item RED_DYE = dye("red_dye", DyeColor.RED);
    public static final Item BLACK_DYE = dye("black_dye", DyeColor.BLACK);

    private Items() {}

    private static Item dye(String id, DyeColor color) {
        return register(id, new DyeItem(color, new Item.Properties()));
    }

    public static <T extends Item> T register(String id, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
