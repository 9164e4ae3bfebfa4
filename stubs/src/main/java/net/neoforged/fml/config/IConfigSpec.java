// Stand-in for FML's IConfigSpec (not the real class): what a ModConfig holds and how it is loaded.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    boolean isEmpty();

    /** Loads values keyed by dotted path, correcting bad ones; returns the number corrected. */
    int load(Map<String, ?> data);

    boolean isLoaded();
}
