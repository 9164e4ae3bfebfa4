/*
 * Binds item ids to the Ponder storyboards defined in the sibling scene classes. The blowout
 * panel, seat and furnace each use a single id, and the furnace gets two storyboards chained on
 * the same builder. The dynamic protection storyboard is shared by one large generated list of
 * ids. That list holds the platform, five unpainted variants, and five painted variants for every
 * color key in ArconPaintPalette.COLORS.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public final class ArconPonderScenes
{
    private ArconPonderScenes() { }

    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper)
    {
        helper.forComponents(ResourceLocation.fromNamespaceAndPath("arcon", "blowout_panel"))
                .addStoryBoard("blowout_panel/relief", BlowoutPanelPonderScenes::relief);

        ResourceLocation platform = ResourceLocation.fromNamespaceAndPath("arcon", "dynamic_protection_platform");
        List<ResourceLocation> protectionItems = new ArrayList<>();
        protectionItems.add(platform);
        // Unpainted ids are built by prefixing, so "kontakt_5" becomes
        // "arcon:dynamic_protection_kontakt_5".
        for (String name : List.of("element_snow", "arat_1", "kontakt_5", "relikt", "arat_2"))
            protectionItems.add(ResourceLocation.fromNamespaceAndPath("arcon", "dynamic_protection_" + name));
        // Each palette color adds five ids, so the list holds 1 + 5 + 5N entries; with 16 colors
        // that is 86 ids.
        for (DyeColor color : ArconPaintPalette.COLORS.keySet())
        {
            String suffix = color.getName();
            // The painted element uses "element_" plus the color name, while the unpainted one is
            // the fixed "element_snow" from the list above.
            protectionItems.add(ResourceLocation.fromNamespaceAndPath("arcon", "dynamic_protection_element_" + suffix));
            for (String profile : List.of("arat_1", "kontakt_5", "relikt", "arat_2"))
                protectionItems.add(ResourceLocation.fromNamespaceAndPath("arcon",
                        "dynamic_protection_" + profile + "_" + suffix));
        }
        // Every id in the list opens the same defense storyboard, so any painted or unpainted
        // variant shows one scene.
        helper.forComponents(protectionItems.toArray(ResourceLocation[]::new))
                .addStoryBoard("dynamic_protection_platform/defense", DynamicProtectionPonderScenes::defense);

        helper.forComponents(ResourceLocation.fromNamespaceAndPath("arcon", "structural_steel_seat"))
                .addStoryBoard("structural_steel_seat/height", StructuralSteelSeatPonderScenes::height);

        ResourceLocation furnace = ResourceLocation.fromNamespaceAndPath("arcon", "furnace_multiblock");
        // The same furnace id gets both storyboards, assembly first and processing second.
        helper.forComponents(furnace)
                .addStoryBoard("industrial_furnace/assembly", IndustrialFurnacePonderScenes::assembly)
                .addStoryBoard("industrial_furnace/processing", IndustrialFurnacePonderScenes::processing);
    }
}
