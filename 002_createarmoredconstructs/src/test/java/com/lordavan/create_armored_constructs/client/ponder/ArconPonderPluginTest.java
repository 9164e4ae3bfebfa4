/*
 * The mod's Ponder plugin, added in client setup, registers its storyboards when Ponder registers
 * every plugin (the start does so in client mode): each scene under the item it explains.
 */
package com.lordavan.create_armored_constructs.client.ponder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ArconPonderPluginTest {

    /**
     * Builds an id in the mod's namespace, used both for items and for scene schematic locations.
     */
    private static ResourceLocation arcon(String path) {
        return ResourceLocation.fromNamespaceAndPath("arcon", path);
    }

    /**
     * Lists the schematic locations of an item's scenes, in registration order. An item with no
     * scenes gives an empty list, so the assertion shows a mismatch instead of throwing.
     */
    private static List<ResourceLocation> scenes(Map<ResourceLocation, List<StoryBoardEntry>> all, String item) {
        return all.getOrDefault(arcon(item), List.of()).stream().map(StoryBoardEntry::getSchematicLocation).toList();
    }

    @Test
    void registersEachSceneForTheItemsItExplains() {
        // Booting runs client setup and Ponder's plugin registration before the index is read.
        ArconTestHost.boot();
        assertTrue(PonderIndex.getPlugins().stream().anyMatch(p -> p instanceof ArconPonderPlugin));
        // Keyed by the item a scene explains, each key maps to its storyboards.
        Map<ResourceLocation, List<StoryBoardEntry>> all = PonderIndex.getSceneAccess().getRegisteredEntries();

        assertEquals(List.of(arcon("industrial_furnace/assembly"), arcon("industrial_furnace/processing")), scenes(all, "furnace_multiblock"));
        assertEquals(List.of(arcon("blowout_panel/relief")), scenes(all, "blowout_panel"));
        assertEquals(List.of(arcon("structural_steel_seat/height")), scenes(all, "structural_steel_seat"));
        // All five dynamic protection items share the single defense scene.
        for (String item : List.of("dynamic_protection_platform", "dynamic_protection_element_snow", "dynamic_protection_arat_2",
                "dynamic_protection_element_red", "dynamic_protection_kontakt_5_black")) {
            assertEquals(List.of(arcon("dynamic_protection_platform/defense")), scenes(all, item), item);
        }
        List<ResourceLocation> arconItems = all.keySet().stream().filter(id -> id.getNamespace().equals("arcon")).toList();
        // The expected total grows by five for each palette colour, so adding one colour raises it
        // by 5.
        assertEquals(1 + 5 + 5 * ArconPaintPalette.COLORS.size() + 3, arconItems.size());
        for (ResourceLocation id : arconItems) {
            // Every key must be a registered item, so no scene hangs on an id with no item.
            assertTrue(BuiltInRegistries.ITEM.containsKey(id), "no item for the scenes of " + id);
            // Every storyboard under a mod item must also come from the mod's namespace.
            assertTrue(all.get(id).stream().allMatch(e -> e.getNamespace().equals("arcon")), id.toString());
        }
    }
}
