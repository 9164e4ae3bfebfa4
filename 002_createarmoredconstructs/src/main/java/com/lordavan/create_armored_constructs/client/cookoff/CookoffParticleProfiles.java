/*
 * Loads named cook-off particle profiles from a versioned JSON resource, checks their frame counts
 * and keeps the active map in shared static state that get reads. The copy bundled in the jar is
 * parsed once when the class initialises, and any failure there is fatal. reload replaces the
 * active map from the resource manager. On any error it falls back to the built-in map, and it
 * clears the live flame emitters only after a successful parse.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.cookoff.CookoffParticleProfile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Versioned data profiles loaded from resources and safely replaced on resource errors. */
final class CookoffParticleProfiles {
    static final int FLAME_FRAMES = 7;
    static final ResourceLocation FILE = ResourceLocation.fromNamespaceAndPath("arcon","cookoff/particle_profiles.json");
    private static final Set<String> REQUIRED = Set.of("vent_flame","plume_smoke","interior_flame","interior_smoke","fireball","trail_smoke","blast_smoke");
    private static final Map<String, CookoffParticleProfile> BUILTIN = builtin();
    /**
     * Starts as the built-in map, and reload always swaps in a whole map. get returns null for a
     * name that is not in it.
     */
    private static Map<String, CookoffParticleProfile> current = BUILTIN;

    private CookoffParticleProfiles() {}

    static CookoffParticleProfile get(String name) { return current.get(name); }

    private static Map<String, CookoffParticleProfile> parse(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        // A missing root object, version or profiles block throws as well, and reload catches
        // that.
        if (root.get("version").getAsInt() != 1) throw new IllegalArgumentException("Unsupported cook-off profile version");
        JsonObject values = root.getAsJsonObject("profiles");
        var result = new HashMap<String, CookoffParticleProfile>();
        for (String name : REQUIRED) result.put(name, CookoffParticleProfile.read(values.getAsJsonObject(name)));
        // dust_smoke and ground_dust are optional. When either is absent, it is read from the
        // blast_smoke object instead.
        for (String name : Set.of("dust_smoke","ground_dust"))
            result.put(name, CookoffParticleProfile.read(values.has(name) ? values.getAsJsonObject(name) : values.getAsJsonObject("blast_smoke")));
        // vent_flame and interior_flame need exactly FLAME_FRAMES (7) delays, and fireball needs
        // exactly 2.
        if (result.get("vent_flame").textureDelays().length != FLAME_FRAMES
            || result.get("interior_flame").textureDelays().length != FLAME_FRAMES
            || result.get("fireball").textureDelays().length != 2)
            throw new IllegalArgumentException("Flame/fireball frame counts must match the atlas");
        for (String name : Set.of("plume_smoke","interior_smoke","trail_smoke","blast_smoke"))
            if (result.get(name).textureDelays().length != 0) throw new IllegalArgumentException("Smoke textures are variants, not animation frames");
        // Map.copyOf returns an unmodifiable map, so callers of get cannot alter the active set.
        return Map.copyOf(result);
    }

    private static Map<String, CookoffParticleProfile> builtin() {
        try (var input = CookoffParticleProfiles.class.getResourceAsStream("/assets/arcon/cookoff/particle_profiles.json")) {
            if (input == null) throw new IllegalStateException("Missing built-in cook-off profiles");
            return parse(new InputStreamReader(input, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new IllegalStateException("Invalid built-in cook-off profiles", ex);
        }
    }

    static void reload(ResourceManager resources) {
        try (var reader = resources.getResourceOrThrow(FILE).openAsReader()) {
            current = parse(reader);
            // Runs only after parse succeeds. On failure the emitters are left as they are.
            CookoffFlameEmitter.LIVE.clear();
            CreateArmoredConstructs.LOGGER.info("[cookoff] Loaded {} particle lifetime profiles", current.size());
        } catch (Exception ex) {
            current = BUILTIN;
            CreateArmoredConstructs.LOGGER.error("[cookoff] Invalid particle profiles; using built-in effects", ex);
        }
    }
}
