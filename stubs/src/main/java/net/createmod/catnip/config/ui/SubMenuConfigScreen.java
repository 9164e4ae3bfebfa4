// Stand-in for Catnip's SubMenuConfigScreen (not the real class): builds one labelled entry per
// config value; labels come from toHumanReadable.
package net.createmod.catnip.config.ui;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class SubMenuConfigScreen extends ConfigScreen {
    public final ModConfig.Type type;
    protected ModConfigSpec spec;
    protected String title;
    protected final ConfigScreenList list = new ConfigScreenList();

    public SubMenuConfigScreen(Screen parent, String title, ModConfig.Type type, ModConfigSpec configSpec) {
        super(parent);
        this.type = type;
        this.spec = configSpec;
        this.title = title;
    }

    public ConfigScreenList getList() {
        return list;
    }

    /** Adds one labelled entry per key of the given values (keys are the config paths). */
    protected void addEntries(Map<Object, Object> values) {
        values.forEach((key, obj) -> {
            String humanKey = toHumanReadable(String.valueOf(key));
            ConfigScreenList.LabeledEntry entry = new ConfigScreenList.LabeledEntry(humanKey);
            entry.path = String.valueOf(key);
            list.entries.add(entry);
        });
    }

    /** "someConfigKey" or "some_config_key" becomes "Some Config Key". */
    public static String toHumanReadable(String key) {
        String s = key.replaceAll("_", " ");
        s = s.replaceAll("([a-z])([A-Z])", "$1 $2");
        StringBuilder out = new StringBuilder();
        for (String word : s.split(" ")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }
}
