/*
 * Tooltips: client setup registers Create item descriptions for the mod's items (hull plating
 * under its material's key), and protection items, painted ones too, show their profile's text.
 * Banner parts show no tooltip at all.
 */
package com.lordavan.create_armored_constructs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.AllKeys;
import com.simibubi.create.foundation.item.TooltipModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

/**
 * Both tests boot the shared host and post ItemTooltipEvent on the game bus themselves; only the
 * first also runs Create's registered modifier, so the second sees what the bus listeners alone
 * leave in the list.
 */
class TooltipTest {

    /**
     * Expected right after the name line in every tooltip of the first test, compared as the exact
     * English string, so any change to that wording fails each of those assertions.
     */
    private static final String SHIFT = "Hold [Shift] for Summary";

    /** The tooltip as the game builds it: the game bus's listeners, then Create's modifier for the item. */
    private static List<String> tooltip(StandInLauncher.Handle h, Item item) {
        // A mutable list that starts with one name line, because the bus listeners and the
        // modifier both change this same list in place, adding lines or clearing it.
        List<Component> lines = new ArrayList<>(List.of(Component.literal("Name")));
        ItemTooltipEvent event = new ItemTooltipEvent(new ItemStack(item), h.localPlayer(), lines, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY);
        // Bus listeners run before the modifier, matching the order in which the game builds the
        // tooltip; the expected lists depend on that order.
        NeoForge.EVENT_BUS.post(event);
        // Looks up the modifier that client setup registered for this exact item, so each item
        // asserted below must have had one registered.
        TooltipModifier.REGISTRY.get(item).modify(event);
        // Flattens the components to plain strings so whole tooltips can be compared with
        // List.equals.
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void descriptionsAndProtectionProfileTextAreShown() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        // The global Language is saved here and put back in finally, after the four keys below
        // replace it, so the expected summaries come only from this map.
        Language saved = Language.getInstance();
        Language.inject(Language.fromMap(Map.of(
                "block.arcon.blowout_panel.tooltip.summary", "Gives way to a blast.",
                "arcon.material.boron.tooltip.summary", "Boron carbide plating.",
                "item.arcon.dynamic_protection_kontakt_5.tooltip.summary", "Kontakt-5 layer.",
                "item.arcon.dynamic_protection_element_snow.tooltip.summary", "Reactive element.")));
        // A language of its own, so descriptions cached in another language are built again.
        LanguageManager language = Minecraft.getInstance().getLanguageManager();
        // The selected language code is restored in finally as well, so later tests keep the
        // language they started with.
        String selected = language.getSelected();
        language.setSelected("en_arcon_test");
        // Holds the second of Create's three modifier flags for the whole test; the finally block
        // releases all three.
        AllKeys.setModifiers(false, true, false);
        try {
            assertEquals(List.of("Name", SHIFT, "Gives way to a blast."), tooltip(h, CreateArmoredConstructs.BLOWOUT_PANEL_ITEM.get()));
            // The hull item's summary comes from its material's key rather than a key of its own.
            assertEquals(List.of("Name", SHIFT, "Boron carbide plating."), tooltip(h, CreateArmoredConstructs.HULL_BORON_SNOW.get().asItem()));
            assertEquals(List.of("Name", SHIFT, "Kontakt-5 layer."), tooltip(h, CreateArmoredConstructs.DYNAMIC_PROTECTION_KONTAKT_5.get()));
            // A green-painted kontakt_5 element, looked up by colour and then by name, shows the
            // same text as the unpainted item.
            assertEquals(List.of("Name", SHIFT, "Kontakt-5 layer."), tooltip(h, ArconPaintedContent.ELEMENTS.get(DyeColor.GREEN).get("kontakt_5").get()));
            // An element carries no profile of its own and shows the default profile's text.
            assertEquals(List.of("Name", SHIFT, "Reactive element."), tooltip(h, CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW.get()));
        } finally {
            // Undoes the setup in the reverse order it was made.
            AllKeys.setModifiers(false, false, false);
            language.setSelected(selected);
            Language.inject(saved);
        }
    }

    @Test
    void bannerPartsShowNoTooltip() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        List<Component> banner = new ArrayList<>(List.of(Component.literal("Name")));
        // Only the bus is posted here, with no Create modifier, so an empty list means a listener
        // removed even the name line.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(CreateArmoredConstructs.BANNER_PART_5.get()), h.localPlayer(),
                banner, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        assertTrue(banner.isEmpty());
        // The hull is the control case: the same event leaves its name line in place, so the
        // clearing applies to banner parts only.
        List<Component> hull = new ArrayList<>(List.of(Component.literal("Name")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(CreateArmoredConstructs.HULL_BORON_SNOW.get()), h.localPlayer(),
                hull, TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        assertEquals("Name", hull.get(0).getString());
    }
}
