/*
 * Loads cookoff ammunition profiles and projectile explosive powers from JSON data on each
 * resource reload, and answers lookups against the latest result. prepare only reads the two data
 * directories into sorted maps. apply parses them into per-type defaults, per-item, per-entity and
 * tag-rule tables, then publishes all of them as one immutable Snapshot through a volatile field,
 * so a reader sees either the old set or the new set whole. Each lookup reads the snapshot once,
 * checks exact ids first, then tags or explosive power, and finally falls back to archetype.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

public final class AmmunitionProfiles extends SimplePreparableReloadListener<AmmunitionProfiles.Prepared> {
    /**
     * Raw JSON keyed by file id, handed from prepare to apply.
     */
    public record Prepared(Map<ResourceLocation, JsonElement> profiles, Map<ResourceLocation, JsonElement> projectiles) {}
    private static final Gson GSON = new Gson();
    /**
     * Starts empty, so before the first reload item lookups return null and archetype falls back
     * to AmmoProfile.of.
     */
    private static volatile Snapshot snapshot = new Snapshot(Map.of(), Map.of(), Map.of(), List.of(), Map.of());

    private record Tagged(List<ResourceLocation> tags, AmmoProfile profile) {}
    private record Snapshot(Map<AmmoType, AmmoProfile> defaults, Map<ResourceLocation, AmmoProfile> items,
            Map<ResourceLocation, AmmoProfile> entities, List<Tagged> tags,
            Map<ResourceLocation, Double> powers
    ) {}

    @Override
    protected Prepared prepare(ResourceManager manager, ProfilerFiller profiler) {
        // A TreeMap makes iteration follow sorted ids, so when two files claim the same item,
        // entity or archetype type, the later id always wins.
        Map<ResourceLocation, JsonElement> profiles = new TreeMap<>();
        Map<ResourceLocation, JsonElement> projectiles = new TreeMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, "cookoff_ammunition_profiles", GSON, profiles);
        SimpleJsonResourceReloadListener.scanDirectory(manager, "munition_properties/projectiles", GSON, projectiles);
        return new Prepared(profiles, projectiles);
    }

    @Override
    protected void apply(Prepared data, ResourceManager manager, ProfilerFiller profiler) {
        EnumMap<AmmoType, AmmoProfile> defaults = new EnumMap<>(AmmoType.class);
        Map<ResourceLocation, AmmoProfile> items = new HashMap<>();
        Map<ResourceLocation, AmmoProfile> entities = new HashMap<>();
        List<Tagged> tags = new ArrayList<>();
        Map<ResourceLocation, Double> powers = new HashMap<>();
        data.projectiles.forEach((id, element) -> {
            if (!element.isJsonObject()) return;
            JsonObject object = element.getAsJsonObject();
            // Only the first key present is used: an object with both "explosive_power" and
            // "explosion_power" takes explosive_power. The break also runs when parsing fails, so
            // a bad value under the first key is logged and later keys are not tried.
            for (String key : List.of("block_damaging_explosive_power", "explosive_power", "explosion_power")) {
                if (!object.has(key)) continue;
                try { powers.put(id, number(object, key, 0)); } catch (RuntimeException exception) { warn(id, exception); }
                break;
            }
        });
        // A failure in one file skips the rest of that profile with a warning, such as a missing
        // type, an unknown enum name, a bad number or a bad id. Entries already added for that
        // file before the throw stay.
        data.profiles.forEach((id, element) -> {
            try {
                JsonObject object = element.getAsJsonObject();
                AmmoProfile profile = parse(object);
                // "archetype": true makes this profile the default for its type, which archetype()
                // then returns.
                if (object.has("archetype") && object.get("archetype").getAsBoolean()) defaults.put(profile.type(), profile);
                for (ResourceLocation item : ids(object, "items")) items.put(item, profile);
                for (ResourceLocation entity : ids(object, "projectiles")) entities.put(entity, profile);
                List<ResourceLocation> matchingTags = ids(object, "tags");
                if (!matchingTags.isEmpty()) tags.add(new Tagged(matchingTags, profile));
            } catch (RuntimeException exception) { warn(id, exception); }
        });
        // The copies make the published tables immutable, and the single assignment swaps all five
        // tables together.
        snapshot = new Snapshot(Map.copyOf(defaults), Map.copyOf(items), Map.copyOf(entities),
                List.copyOf(tags), Map.copyOf(powers));
    }

    /**
     * Needs a "type" string that exactly matches an AmmoType constant, or valueOf throws. NONE
     * returns the shared NONE profile and ignores every other field. Units are always 1.0 and the
     * last flag false, and missing numbers default to 0.
     */
    public static AmmoProfile parse(JsonObject object) {
        AmmoType type = AmmoType.valueOf(object.get("type").getAsString());
        if (type == AmmoType.NONE) return AmmoProfile.NONE;
        return new AmmoProfile(type, 1.0,
                number(object, "cookoff_susceptibility", 0),
                number(object, "fire_potential", 0),
                number(object, "propellant_energy", 0),
                number(object, "explosive_energy", 0), false);
    }

    private static double number(JsonObject object, String key, double fallback) {
        double value = object.has(key) ? object.get(key).getAsDouble() : fallback;
        // A NaN, infinite, negative or above-10000 value throws, for example 12000 or -1, which
        // fails the whole file.
        if (!Double.isFinite(value) || value < 0 || value > 10000) throw new JsonParseException(key + " must be finite and in [0,10000]");
        return value;
    }

    /**
     * A missing key gives an empty list. A non-array value, a non-string entry or a malformed id
     * throws.
     */
    private static List<ResourceLocation> ids(JsonObject object, String key) {
        if (!object.has(key)) return List.of();
        List<ResourceLocation> result = new ArrayList<>();
        for (JsonElement entry : object.getAsJsonArray(key)) result.add(ResourceLocation.parse(entry.getAsString()));
        return List.copyOf(result);
    }

    private static void warn(ResourceLocation id, RuntimeException exception) {
        CreateArmoredConstructs.LOGGER.warn("Invalid cookoff data {}: {}", id, exception.getMessage());
    }

    /**
     * A loaded archetype wins. Otherwise the profile is built from AmmoProfile.of, keeping
     * explosive energy only for EXPLOSIVE_SHELL and zeroing it for every other type.
     */
    public static AmmoProfile archetype(AmmoType type) {
        AmmoProfile loaded = snapshot.defaults.get(type);
        if (loaded != null) return loaded;
        AmmoProfile legacy = AmmoProfile.of(type);
        return new AmmoProfile(type, legacy.units(), legacy.sensitivity(), legacy.burn(),
                legacy.pressure(), type == AmmoType.EXPLOSIVE_SHELL ? legacy.explosive() : 0, legacy.damp());
    }

    /**
     * An exact item id wins. Otherwise tag rules are tried in load order, each rule's tags in
     * listed order, and the first match wins. Null means nothing matched.
     */
    public static AmmoProfile override(ItemStack stack) {
        Snapshot s = snapshot;
        AmmoProfile exact = s.items.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (exact != null) return exact;
        for (Tagged rule : s.tags) for (ResourceLocation tag : rule.tags)
            if (stack.is(CookoffTags.item(tag.toString()))) return rule.profile;
        return null;
    }

    /**
     * An exact entity profile wins. Otherwise zero or absent power gives the PROJECTILE archetype,
     * and positive power scales the shell archetype's explosive energy: power 2 with shell
     * explosive 5 gives explosive 10 with 1 unit.
     */
    public static AmmoProfile projectile(EntityType<?> type) {
        Snapshot s = snapshot;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        AmmoProfile exact = s.entities.get(id);
        if (exact != null) return exact;
        double power = s.powers.getOrDefault(id, 0.0);
        if (power <= 0) return archetype(AmmoType.PROJECTILE);
        AmmoProfile shell = archetype(AmmoType.EXPLOSIVE_SHELL);
        return new AmmoProfile(shell.type(), 1, shell.sensitivity(), shell.burn(), shell.pressure(), power * shell.explosive(), false);
    }
}
