// Stand-in for Catnip's ValueEntry (not the real class): an entry bound to one config value; its
// tooltip holds the value's comment lines.
package net.createmod.catnip.config.ui.entries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.config.ui.ConfigHelper;
import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.data.Pair;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ValueEntry<T> extends ConfigScreenList.LabeledEntry {
    protected final ModConfigSpec.ConfigValue<T> value;
    protected final ModConfigSpec.ValueSpec spec;

    public ValueEntry(String label, ModConfigSpec.ConfigValue<T> value, ModConfigSpec.ValueSpec spec) {
        super(label);
        this.value = value;
        this.spec = spec;
        this.path = String.join(".", value.getPath());

        String comment = spec.getComment();
        if (comment == null || comment.isEmpty()) return;
        List<String> lines = new ArrayList<>(Arrays.asList(comment.split("\n")));
        Pair<String, Map<String, String>> metadata = ConfigHelper.readMetadataFromComment(lines);
        if (metadata.getFirst() != null) unit = metadata.getFirst();
        if (metadata.getSecond() != null) annotations.putAll(metadata.getSecond());
        labelTooltip.add(Component.literal(label));
        for (String line : lines)
            if (!line.startsWith("Range"))
                labelTooltip.add(Component.literal(line.equals(".") ? " " : line));
    }

    public T getValue() {
        return ConfigHelper.getValue(path, value);
    }

    public void setValue(T value) {
        ConfigHelper.setValue(path, this.value, value, annotations);
        onValueChange(value);
    }

    /**
     * Empty in this stub. In Catnip's entry, a change also refreshes the entry's reset button,
     * which this stub does not have.
     */
    public void onValueChange(T newValue) {
    }
}
