// Stand-in for Catnip's ConfigHelper (not the real class): reads unit and annotations out of
// comment lines, and reads/writes config values directly.
package net.createmod.catnip.config.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.createmod.catnip.data.Pair;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigHelper {
    public static final Pattern unitPattern = Pattern.compile("\\[(in .*)]");
    public static final Pattern annotationPattern = Pattern.compile("\\[@cui:([^:]*)(?::(.*))?]");

    /** Removes annotation and blank lines from the list; returns the unit (or null) and the annotations. */
    public static Pair<String, Map<String, String>> readMetadataFromComment(List<String> commentLines) {
        String unit = null;
        Map<String, String> annotations = new HashMap<>();
        Iterator<String> it = commentLines.iterator();
        while (it.hasNext()) {
            String line = it.next();
            if (line.trim().isEmpty()) {
                it.remove();
                continue;
            }
            Matcher annotation = annotationPattern.matcher(line);
            if (annotation.matches()) {
                String value = annotation.group(2);
                annotations.put(annotation.group(1), value == null ? "true" : value);
                it.remove();
                continue;
            }
            Matcher unitMatcher = unitPattern.matcher(line);
            if (unitMatcher.matches())
                unit = unitMatcher.group(1);
        }
        return Pair.of(unit, annotations);
    }

    public static <T> T getValue(String path, ModConfigSpec.ConfigValue<T> value) {
        return value.get();
    }

    public static <T> void setValue(String path, ModConfigSpec.ConfigValue<T> configValue, T value, Map<String, String> annotations) {
        configValue.set(value);
    }
}
