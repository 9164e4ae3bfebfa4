// Stand-in for Minecraft's CreativeModeTabs (not the real class): the vanilla tab keys, the Building Blocks tab and a working search tab.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> COLORED_BLOCKS = key("colored_blocks");
    public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = key("natural_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = key("redstone_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = key("food_and_drinks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = key("spawn_eggs");
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = key("op_blocks");
    public static final ResourceKey<CreativeModeTab> SEARCH = key("search");

    static {
        // Vanilla's Building Blocks tab; the stand-in host has no vanilla building block items, so only mods fill it.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, BUILDING_BLOCKS,
                CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0).title(Component.translatable("itemGroup.buildingBlocks")).build());
    }

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * The search tab (registered on first use). Building it collects the search items of every
     * other category tab, building those tabs first when they are still empty.
     */
    public static synchronized CreativeModeTab searchTab() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(SEARCH.location());
        if (tab != null) return tab;
        CreativeModeTab search = new CreativeModeTab.Builder() {
            {
                type(CreativeModeTab.Type.SEARCH);
            }
        }.title(Component.translatable("itemGroup.search"))
                .withSearchBar()
                .displayItems((parameters, output) -> {
                    for (CreativeModeTab other : BuiltInRegistries.CREATIVE_MODE_TAB) {
                        if (other.getType() != CreativeModeTab.Type.CATEGORY) continue;
                        if (other.getSearchTabDisplayItems().isEmpty()) other.buildContents(parameters);
                        output.acceptAll(other.getSearchTabDisplayItems());
                    }
                })
                .build();
        return Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, SEARCH.location(), search);
    }
}
