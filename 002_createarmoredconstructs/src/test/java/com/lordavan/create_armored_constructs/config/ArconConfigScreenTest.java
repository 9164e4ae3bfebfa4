/*
 * The config screens: the mod list opens Catnip's config menu for arcon, whose entries (built
 * through the config screen mixins) carry translated labels and tooltips, and a string-list
 * setting opens the id-list editor, whose Done stays off while a line is not an id.
 */
package com.lordavan.create_armored_constructs.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.client.ArconConfigPresentation;
import com.lordavan.create_armored_constructs.client.ArconIdListEntry;
import com.lordavan.create_armored_constructs.client.ArconIdListScreen;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.config.ui.BaseConfigScreen;
import net.createmod.catnip.config.ui.ConfigScreen;
import net.createmod.catnip.config.ui.SubMenuConfigScreen;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

/**
 * Each test boots the shared test host first and resets the language map in a finally block, so a
 * failure leaves no translations behind for other tests.
 */
class ArconConfigScreenTest {

    /**
     * Translation key of the vent whitelist entry; appending ".tooltip" gives the key of its
     * tooltip, which the first test also fills in.
     */
    private static final String VENTS = "arcon.config.server.ammoCookoff.ventWhitelist";

    /** One entry of a config sub-menu, built as the screen mixin wraps it: its label and its list editor. */
    private static Object[] buildEntry(ModConfigSpec spec, ModConfig.Type type, String key, Object value) {
        // A one-slot-per-result array lets the lambda hand back two values: slot 0 holds the label
        // and slot 1 the list entry, which stays null when none is made.
        Object[] built = new Object[2];
        // The label and list entry are read only inside the runnable, while withEntry has this key
        // and value set as the current entry.
        ArconConfigPresentation.withEntry(spec, type, key, value, () -> {
            // toHumanReadable turns "ventWhitelist" into "Vent Whitelist", the fallback label
            // checked when no translation is set.
            built[0] = ArconConfigPresentation.entryLabel(SubMenuConfigScreen.toHumanReadable(key));
            built[1] = ArconConfigPresentation.listEntry();
        });
        return built;
    }

    /**
     * Presses the left mouse button one pixel inside the top-left corner. The result is whether
     * the widget took the click, so an inactive widget yields false.
     */
    private static boolean click(AbstractWidget widget) {
        return widget.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    /**
     * The index counts only children of the given type, so 0 means the first edit box or the first
     * button, not the first child overall.
     */
    private static <T> T child(Screen screen, Class<T> type, int index) {
        return screen.children().stream().filter(type::isInstance).map(type::cast).toList().get(index);
    }

    @Test
    void configMenuShowsTranslatedEntriesAndEditsIdListsWithValidation() {
        StandInLauncher.Handle h = ArconTestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        ModContainer container = h.container();
        ModConfigSpec.ConfigValue<List<? extends String>> vents = ArconConfigs.server().ammoCookoff.ventWhitelist;
        // The original list is restored in the finally block, because the editor and the reset
        // button below write to the live config value.
        List<? extends String> saved = vents.get();
        // Replaces the whole translation map. The tooltip text must come back among the tooltip
        // lines along with the label and the entry's config path.
        I18n.setLanguage(Map.of(VENTS, "Vent passages", VENTS + ".tooltip", "Blocks that gas passes through."));
        try {
            // A null parent is passed, since the menu is opened straight from the test.
            Screen menu = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
            mc.setScreen(menu);
            assertEquals("arcon", assertInstanceOf(BaseConfigScreen.class, menu).getModID());
            assertEquals("arcon", ConfigScreen.modID);

            // Only the leaf key "ventWhitelist" is given, yet the tooltip is expected to show the
            // full "server.ammoCookoff" path.
            Object[] entry = buildEntry(ArconConfigs.server().specification, ModConfig.Type.SERVER, "ventWhitelist", vents);
            assertEquals("Vent passages", entry[0]);
            ArconIdListEntry list = assertInstanceOf(ArconIdListEntry.class, entry[1]);
            List<String> tooltip = list.getLabelTooltip().stream().map(Component::getString).toList();
            assertTrue(tooltip.containsAll(List.of("Vent passages", "Blocks that gas passes through.",
                    "arcon:server.ammoCookoff.ventWhitelist")), tooltip.toString());

            // The edit button opens the editor; Done is off while a line is not a registry id.
            assertTrue(click((Button) list.children().get(0)));
            // The editor replaces the current screen, and Done later returns to the menu.
            ArconIdListScreen editor = assertInstanceOf(ArconIdListScreen.class, mc.screen);
            MultiLineEditBox text = child(editor, MultiLineEditBox.class, 0);
            Button done = child(editor, Button.class, 0);
            // "Not An Id" has spaces and capitals, so Done refuses the click and the editor stays
            // open.
            text.setValue("minecraft:iron_bars\nNot An Id");
            assertFalse(click(done));
            assertSame(editor, mc.screen);
            // Blank lines and surrounding spaces are dropped, so this text saves as exactly two
            // ids, kept in order.
            text.setValue("minecraft:iron_bars\n\n  create:fluid_pipe  ");
            assertTrue(click(done));
            assertEquals(List.of("minecraft:iron_bars", "create:fluid_pipe"), vents.get());
            assertSame(menu, mc.screen);

            // Reset is offered once the list differs from its default; without singleplayer or
            // permission 2 a server list is read-only.
            Button edit = (Button) list.children().get(0);
            // The reset button is the second child of the entry, after the edit button.
            BoxWidget reset = (BoxWidget) list.children().get(1);
            // A tick refreshes the buttons' active states. Reset is active now because the saved
            // list differs from the empty default.
            list.tick();
            assertTrue(reset.active);
            // The old permission level is kept so the finally block can put it back for the rest
            // of the test.
            int permission = h.localPlayer().getPermissionLevel();
            mc.setSingleplayerServer(false);
            h.localPlayer().setPermissionLevel(0);
            try {
                // With no singleplayer server and permission 0, this tick makes the entry
                // read-only: edit goes inactive and reset ignores clicks.
                list.tick();
                assertFalse(edit.active);
                assertFalse(click(reset));
            } finally {
                mc.setSingleplayerServer(true);
                h.localPlayer().setPermissionLevel(permission);
            }
            // After restoring access, another tick is needed before reset accepts a click again.
            list.tick();
            assertTrue(click(reset));
            assertEquals(List.of(), vents.get());
            // Once the value equals the default, reset is inactive straight after the click,
            // without a further tick.
            assertFalse(reset.active);
        } finally {
            vents.set(saved);
            I18n.setLanguage(Map.of());
            // Closing the screen keeps the menu from staying open into the next test.
            mc.setScreen(null);
        }
    }

    @Test
    void presentationFallsBackAndLeavesOtherSpecsAlone() {
        ArconTestHost.boot();
        ModConfigSpec server = ArconConfigs.server().specification;
        // The raw spec is looked up by its dotted path, while entries are built from the leaf key.
        ModConfigSpec.ValueSpec ventSpec = server.getSpec().getRaw("ammoCookoff.ventWhitelist");
        // No translation: the screen's own label and the spec comment stay.
        Object[] untranslated = buildEntry(server, ModConfig.Type.SERVER, "ventWhitelist", ArconConfigs.server().ammoCookoff.ventWhitelist);
        assertEquals("Vent Whitelist", untranslated[0]);
        // With no tooltip translation, comment returns the comment it was given unchanged.
        assertEquals(ventSpec.getComment(), ArconConfigPresentation.comment(ventSpec, ventSpec.getComment()));

        // Keys for "other.config.speed" are present too, so an unchanged label below comes from
        // the ownership check, not from a missing translation.
        I18n.setLanguage(Map.of(VENTS, "Vent passages", "arcon.config.server.industrialFurnaceProcessingSpeed", "Furnace speed",
                "other.config.speed", "Other", "other.config.speed.tooltip", "Other tooltip"));
        try {
            // A value that is not a string list gets a translated label but no list editor.
            Object[] speed = buildEntry(server, ModConfig.Type.SERVER, "industrialFurnaceProcessingSpeed",
                    ArconConfigs.server().industrialFurnaceProcessingSpeed.raw());
            assertEquals("Furnace speed", speed[0]);
            // The speed value is not a string list, so no list editor is built.
            assertNull(speed[1]);

            // Another mod's spec and values keep their text, and so does a label built outside an entry.
            ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
            // Uses the same leaf name as the mod's list but sits in a separate spec with its own
            // translation key.
            ModConfigSpec.ConfigValue<List<? extends String>> other = builder.translation("other.config.speed")
                    .defineListAllowEmpty("ventWhitelist", List.of(), o -> true);
            ModConfigSpec otherSpec = builder.build();
            assertFalse(ArconConfigPresentation.owns(otherSpec));
            // Although "other.config.speed" is translated, label returns the fallback for a spec
            // this mod does not own.
            assertEquals("Vent Whitelist", ArconConfigPresentation.label(otherSpec, "ventWhitelist", other, "Vent Whitelist"));
            assertEquals("raw", ArconConfigPresentation.comment(other.getValueSpec(), "raw"));
            // Outside withEntry there is no current entry, so entryLabel returns its input.
            assertEquals("Vent Whitelist", ArconConfigPresentation.entryLabel("Vent Whitelist"));

            // A nested entry restores the outer one; a non-string key clears it meanwhile.
            List<String> labels = new ArrayList<>();
            ArconConfigPresentation.withEntry(server, ModConfig.Type.SERVER, "ventWhitelist", ArconConfigs.server().ammoCookoff.ventWhitelist, () -> {
                // The key 3 is not a string, so the inner entry has no label to translate; "inner"
                // passes through unchanged.
                ArconConfigPresentation.withEntry(server, ModConfig.Type.SERVER, 3, null,
                        () -> labels.add(ArconConfigPresentation.entryLabel("inner")));
                labels.add(ArconConfigPresentation.entryLabel("outer"));
            });
            // The outer label is translated only after the inner call ends, which shows the outer
            // entry was restored.
            assertEquals(List.of("inner", "Vent passages"), labels);
        } finally {
            I18n.setLanguage(Map.of());
        }
    }
}
