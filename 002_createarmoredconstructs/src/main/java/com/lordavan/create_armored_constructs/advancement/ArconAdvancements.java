/*
 * Awards the industrial furnace advancement directly from code, completing its single "assembled"
 * criterion for the given player.
 */
package com.lordavan.create_armored_constructs.advancement;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Advancements that are awarded programmatically from player actions. */
public final class ArconAdvancements {
    public static final ResourceLocation INDUSTRIAL_FURNACE = ResourceLocation.fromNamespaceAndPath("arcon", "industrial_furnace");
    private static final String INDUSTRIAL_FURNACE_CRITERION = "assembled";

    private ArconAdvancements() {
    }

    public static void awardIndustrialFurnace(ServerPlayer player) {
        // The advancement is looked up by id on the player's server each call; if none is loaded
        // under that id, nothing is awarded and no error is raised.
        AdvancementHolder advancement = player.server.getAdvancements().get(INDUSTRIAL_FURNACE);
        if (advancement != null) {
            player.getAdvancements().award(advancement, INDUSTRIAL_FURNACE_CRITERION);
        }
    }
}
