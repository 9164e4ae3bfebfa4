/*
 * Supplies translated labels and tooltips for this mod's config entries in Catnip's config
 * screens, and builds list editors for string-list options. A caller wraps the building of one
 * entry in withEntry, which stores that entry's spec, side, path and value in a thread-local.
 * entryLabel and listEntry read that context, so outside it they return the fallback or null.
 * Labels use keys of the form "arcon.config.<client|server>.<path>", tooltips add ".tooltip", and
 * a missing key falls back to the given text.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.config.ArconConfigs;

import java.util.List;

import net.createmod.catnip.config.ui.SubMenuConfigScreen;
import net.minecraft.client.resources.language.I18n;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ArconConfigPresentation {
    private ArconConfigPresentation() {
    }

    private record EntryContext(ModConfigSpec spec, ModConfig.Type type, String key, Object value) {
    }

    /**
     * Being thread-local keeps the context to the thread that is building the screen.
     */
    private static final ThreadLocal<EntryContext> ENTRY = new ThreadLocal<>();

    public static boolean owns(ModConfigSpec spec) {
        return spec == ArconConfigs.client().specification || spec == ArconConfigs.server().specification;
    }

    public static void withEntry(ModConfigSpec spec, ModConfig.Type type, Object key, Object value, Runnable action) {
        // The previous context is saved and restored in finally, so nested calls and thrown
        // exceptions leave the outer entry intact.
        EntryContext previous = ENTRY.get();
        try {
            if (key instanceof String path) {
                ENTRY.set(new EntryContext(spec, type, path, value));
            } else {
                // A key that is not a String clears the context during the action, so entryLabel
                // falls back and listEntry returns null.
                ENTRY.remove();
            }
            action.run();
        } finally {
            if (previous == null) {
                ENTRY.remove();
            } else {
                ENTRY.set(previous);
            }
        }
    }

    public static String entryLabel(String fallback) {
        EntryContext entry = ENTRY.get();
        return entry == null ? fallback : label(entry.spec(), entry.key(), entry.value(), fallback);
    }

    public static ArconIdListEntry listEntry() {
        EntryContext entry = ENTRY.get();
        // Returns null unless the value is a ConfigValue whose current value is a List made only
        // of Strings; an empty list passes, because allMatch is true on an empty stream.
        if (entry == null
                || !(entry.value() instanceof ModConfigSpec.ConfigValue<?> option)
                || !(option.get() instanceof List<?> values)
                || !values.stream().allMatch(String.class::isInstance)) {
            return null;
        }

        String label = label(entry.spec(), entry.key(), option, SubMenuConfigScreen.toHumanReadable(entry.key()));
        // The ValueSpec is looked up by the option's own path in the spec, and it is passed with
        // the label and side to the list entry.
        ModConfigSpec.ValueSpec valueSpec = (ModConfigSpec.ValueSpec) entry.spec().getSpec().getRaw(option.getPath());
        return new ArconIdListEntry(label, (ModConfigSpec.ConfigValue<List<String>>) option, valueSpec, entry.type());
    }

    public static String label(ModConfigSpec spec, String path, Object value, String fallback) {
        String side = spec == ArconConfigs.client().specification ? "client"
                : spec == ArconConfigs.server().specification ? "server" : null;
        if (side == null) {
            return fallback;
        }

        // A ConfigValue's full dotted path is preferred over the given key; the path
        // ["general","limit"] on the server spec gives "arcon.config.server.general.limit".
        String fullPath = value instanceof ModConfigSpec.ConfigValue<?> option
                ? String.join(".", option.getPath()) : path;
        String key = "arcon.config." + side + "." + fullPath;
        return I18n.exists(key) ? I18n.get(key) : fallback;
    }

    public static String comment(ModConfigSpec.ValueSpec spec, String fallback) {
        String key = spec.getTranslationKey();
        // Only translation keys under "arcon.config." get a tooltip lookup; a null key or one from
        // any other namespace returns the fallback.
        if (key == null || !key.startsWith("arcon.config.")) {
            return fallback;
        }
        return I18n.exists(key + ".tooltip") ? I18n.get(key + ".tooltip") : fallback;
    }
}
