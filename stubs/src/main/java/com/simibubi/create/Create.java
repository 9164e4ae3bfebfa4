// Stand-in for Create's main class (not the real class): the mod id and id helper.
package com.simibubi.create;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class Create {
    public static final String ID = "create";
    public static final RandomSource RANDOM = RandomSource.create();

    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    /** Creates and registers every Create block, item, block entity type and recipe type used here. */
    public static void registerAll() {
        AllBlocks.register();
        AllItems.register();
        AllBlockEntityTypes.register();
        AllRecipeTypes.register();
        AllEntityTypes.SEAT.get();
    }
}
