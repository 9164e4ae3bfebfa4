// Stand-in for Catnip's Lang (not the real class): only what the arcon mod uses.
package net.createmod.catnip.lang;

import java.util.Locale;

public class Lang {
    /** "SomeName" or "SOME_NAME" becomes "some_name". */
    public static String asId(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    public static String nonPluralId(String name) {
        String s = asId(name);
        return s.endsWith("s") ? s.substring(0, s.length() - 1) : s;
    }
}
