/*
 * Loads the dynamic protection (ERA) data on each server resource reload and answers lookups
 * against the latest result. prepare only reads four data directories into sorted maps:
 * protection profiles (dynamic_protection_profiles), ERA projectile rules
 * (era_projectile_profiles), the level rules file arcon:levels (era_levels/levels.json) and CBC's
 * own projectile properties (munition_properties/projectiles), which supply native explosive
 * power. apply parses every profile, rates each one with EraRating against the level rules, and
 * publishes the profiles, their ratings, their raw JSON, the level count and the projectile rules
 * as one immutable Snapshot through a volatile field, so a reader sees either the old set or the
 * new set whole. A bad profile file is logged and left out; the others still load.
 *
 * The default profile arcon:snow always exists: a built-in 8-slot snow profile stands in until a
 * datapack supplies one, so lookups by id never return null. Clients get the profiles as raw JSON
 * plus the server's tiers through DynamicProtectionTierSyncPayload, parse them with the same
 * reader and keep them until they leave the remote server.
 *
 * Profile JSON (every number finite):
 *   item                    id of the item a removed section gives back, optional
 *   tooltip_key             ItemDescription key, optional; defaults to the item's Create tooltip
 *                           key, item.<namespace>.<path>.tooltip
 *   section_model_offset_y  lift of the section models in 1/16 block, default 0
 *   slots                   1 to 8 rectangles {min_u, max_u, min_v, max_v, model} on the platform
 *                           face, u and v in 0..1; the list position is the slot index and model
 *                           (optional) is the standalone block model drawn for the slot
 *   collision               {overhang_u, overhang_v} in blocks (0..1, default 0) and
 *                           {section_min_y, section_height} in pixels (default 3 and 3)
 *   physical                {hardness, section_hardness, base_blast_resistance,
 *                           section_blast_resistance, empty_blast_resistance, cbc_hardness,
 *                           cbc_toughness}, defaults 2, 0, 6, 0, 6, 2, 6 like the platform block
 *   era                     the rules block read by EraJson.rules; slot_cost must equal 8 divided
 *                           by the slot count, so each slot is one ERA piece
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import com.lordavan.create_armored_constructs.dynamicprotection.era.EraJson;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraProjectileProfiles;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraRating;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraRules;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DynamicProtectionData extends SimplePreparableReloadListener<DynamicProtectionData.Prepared> {
    /**
     * The plain snow element profile. Platforms without a stored profile, empty compact parts and
     * element items all use it.
     */
    public static final ResourceLocation DEFAULT_PROFILE_ID = ResourceLocation.fromNamespaceAndPath("arcon", "snow");

    private static final String PROFILE_DIRECTORY = "dynamic_protection_profiles";
    private static final String PROJECTILE_DIRECTORY = "era_projectile_profiles";
    private static final String LEVEL_DIRECTORY = "era_levels";
    private static final String CBC_PROJECTILE_DIRECTORY = "munition_properties/projectiles";
    private static final ResourceLocation LEVELS_ID = ResourceLocation.fromNamespaceAndPath("arcon", "levels");
    /**
     * The sync payload writes each profile's JSON with a Short.MAX_VALUE character limit, so a
     * longer profile could not reach clients.
     */
    private static final int MAX_JSON_LENGTH = Short.MAX_VALUE;
    private static final int MAX_SLOTS = 8;
    private static final Gson GSON = new Gson();
    private static final Logger LOGGER = LoggerFactory.getLogger("arcon/era");

    /**
     * Stands in for arcon:snow until a datapack (or the server, on a client) supplies it: the 4 by
     * 2 grid of snow sections with no ERA interactions and the platform block's own strength.
     */
    private static final DynamicProtectionProfileSpec BUILT_IN_DEFAULT = builtInDefault();

    /**
     * Starts with only the built-in default, so lookups made before the first reload or before a
     * server has sent its profiles still find a profile.
     */
    private static volatile Snapshot snapshot = builtInSnapshot();

    /**
     * Raw JSON keyed by file id, handed from prepare to apply. levels is null when no pack holds
     * arcon:levels.
     */
    public record Prepared(Map<ResourceLocation, JsonElement> profiles, Map<ResourceLocation, JsonElement> projectiles,
            Map<ResourceLocation, JsonElement> cbcProjectiles, @Nullable JsonElement levels) {}

    /**
     * ratings holds every loaded profile, always including DEFAULT_PROFILE_ID, with its score and
     * tier. json holds the raw text of each loaded profile for the client sync. maxLevel is the
     * number of levels the rules define, thresholds + 1. rules is kept so the ratings can be
     * rebuilt; a client snapshot has empty rules and the server's tiers.
     */
    public record Snapshot(Map<ResourceLocation, EraRating.ResolvedDynamicProtectionProfile> ratings,
            Map<ResourceLocation, String> json, int maxLevel, EraProjectileProfiles projectiles, EraRating.Rules rules) {}

    /**
     * One protection profile. slotModels holds one model id per slot, blank for a slot without a
     * model. rules are the ERA rules EraResolver applies to the profile's pieces.
     */
    public record DynamicProtectionProfileSpec(ResourceLocation id, @Nullable ResourceLocation itemId, String tooltipKey,
            SlotLayoutSpec slotLayout, List<String> slotModels, double sectionModelOffsetY, CollisionSpec collision,
            PhysicalSpec physical, EraRules rules) {
        /**
         * The standalone model id drawn for the slot, or "" for a slot without a model or outside
         * the layout.
         */
        public String slotModel(int slot) {
            return slot >= 0 && slot < slotModels.size() ? slotModels.get(slot) : "";
        }
    }

    /**
     * The slots of a profile as rectangles on the platform face, in the frame SlotLayout.getLocalUV
     * produces. Slot n is slots().get(n).
     */
    public record SlotLayoutSpec(List<SlotSpec> slots) {
        public int count() {
            return slots.size();
        }

        /**
         * The first slot whose rectangle holds the point, min inclusive and max exclusive, or -1
         * when none does.
         */
        public int slotAt(float u, float v) {
            for (SlotSpec slot : slots) {
                if (u >= slot.minU() && u < slot.maxU() && v >= slot.minV() && v < slot.maxV()) {
                    return slot.index();
                }
            }
            return -1;
        }

        @Nullable
        public SlotSpec byIndex(int index) {
            return index >= 0 && index < slots.size() ? slots.get(index) : null;
        }
    }

    /**
     * Bounds are floats because the compact platform code mixes them with its float part bounds.
     */
    public record SlotSpec(int index, float minU, float maxU, float minV, float maxV) {}

    /**
     * Overhangs widen the filled section box past the cell edge, in blocks. sectionMinY and
     * sectionHeight place the sections above the platform base, in pixels.
     */
    public record CollisionSpec(double overhangU, double overhangV, double sectionMinY, double sectionHeight) {}

    /**
     * Mining and blast values grow with the live sections: hardness + live * sectionHardness, and
     * baseBlastResistance + live * sectionBlastResistance, never below emptyBlastResistance. The
     * cbc values are what Create Big Cannons' armor system sees.
     */
    public record PhysicalSpec(double hardness, double sectionHardness, double baseBlastResistance,
            double sectionBlastResistance, double emptyBlastResistance, double cbcHardness, double cbcToughness) {}

    @Override
    protected Prepared prepare(ResourceManager manager, ProfilerFiller profiler) {
        // TreeMaps keep the ids sorted, so profiles parse and log in a stable order.
        Map<ResourceLocation, JsonElement> profiles = new TreeMap<>();
        Map<ResourceLocation, JsonElement> projectiles = new TreeMap<>();
        Map<ResourceLocation, JsonElement> cbcProjectiles = new TreeMap<>();
        Map<ResourceLocation, JsonElement> levels = new TreeMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, PROFILE_DIRECTORY, GSON, profiles);
        SimpleJsonResourceReloadListener.scanDirectory(manager, PROJECTILE_DIRECTORY, GSON, projectiles);
        SimpleJsonResourceReloadListener.scanDirectory(manager, CBC_PROJECTILE_DIRECTORY, GSON, cbcProjectiles);
        SimpleJsonResourceReloadListener.scanDirectory(manager, LEVEL_DIRECTORY, GSON, levels);
        return new Prepared(profiles, projectiles, cbcProjectiles, levels.get(LEVELS_ID));
    }

    @Override
    protected void apply(Prepared data, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, DynamicProtectionProfileSpec> profiles = new HashMap<>();
        Map<ResourceLocation, String> json = new HashMap<>();
        data.profiles().forEach((id, element) -> {
            try {
                String text = GSON.toJson(element);
                if (text.length() > MAX_JSON_LENGTH) {
                    throw new IllegalArgumentException("profile JSON is longer than " + MAX_JSON_LENGTH + " characters");
                }
                profiles.put(id, parseProfile(id, element.getAsJsonObject()));
                json.put(id, text);
            } catch (RuntimeException exception) {
                LOGGER.error("ERA protection profile {} rejected: {}", id, exception.getMessage());
            }
        });
        // Both parsers log and drop bad entries themselves; absent level rules give level 1 for
        // every profile.
        EraRating.Rules rules = EraRating.Rules.parse(data.levels());
        EraProjectileProfiles projectiles = EraProjectileProfiles.parse(data.projectiles(), data.cbcProjectiles());
        if (!profiles.containsKey(DEFAULT_PROFILE_ID)) {
            LOGGER.warn("ERA protection profile {} is missing; the built-in default is used", DEFAULT_PROFILE_ID);
        }
        snapshot = build(profiles, json, rules, projectiles);
        LOGGER.info("Loaded {} ERA protection profiles, {} projectile profiles and {} levels",
                profiles.size(), projectiles.size(), rules.thresholds().size() + 1);
    }

    /**
     * Rates every profile against the rules. The built-in default fills in for a missing
     * DEFAULT_PROFILE_ID, so the ratings always hold it.
     */
    private static Snapshot build(Map<ResourceLocation, DynamicProtectionProfileSpec> profiles,
            Map<ResourceLocation, String> json, EraRating.Rules rules, EraProjectileProfiles projectiles) {
        Map<ResourceLocation, EraRating.ResolvedDynamicProtectionProfile> ratings = new HashMap<>();
        profiles.forEach((id, profile) -> ratings.put(id, EraRating.resolve(profile, rules)));
        ratings.computeIfAbsent(DEFAULT_PROFILE_ID, id -> EraRating.resolve(BUILT_IN_DEFAULT, rules));
        return new Snapshot(Map.copyOf(ratings), Map.copyOf(json), rules.thresholds().size() + 1, projectiles, rules);
    }

    private static Snapshot builtInSnapshot() {
        return build(Map.of(), Map.of(), EraRating.Rules.empty(), EraProjectileProfiles.empty());
    }

    public static Snapshot snapshot() {
        return snapshot;
    }

    /**
     * An unknown or null id falls back to the default profile, so the result is never null.
     */
    public static DynamicProtectionProfileSpec getProtectionProfile(@Nullable ResourceLocation id) {
        return getResolvedProtectionProfile(id).profile();
    }

    /**
     * Profile items give their profile, or null when that profile is not loaded, so an item whose
     * profile a datapack removed cannot fill slots. Element items give the default profile, and
     * any other stack gives null.
     */
    @Nullable
    public static DynamicProtectionProfileSpec getProtectionProfile(ItemStack stack) {
        ResourceLocation id = DynamicProtectionProfileItem.profileId(stack);
        if (id != null) {
            EraRating.ResolvedDynamicProtectionProfile resolved = snapshot.ratings().get(id);
            return resolved == null ? null : resolved.profile();
        }
        return stack.getItem() instanceof DynamicProtectionElementItem ? getDefaultProtectionProfile() : null;
    }

    public static DynamicProtectionProfileSpec getDefaultProtectionProfile() {
        return snapshot.ratings().get(DEFAULT_PROFILE_ID).profile();
    }

    /**
     * The profile with its rating and tier; an unknown or null id gives the default profile's.
     */
    public static EraRating.ResolvedDynamicProtectionProfile getResolvedProtectionProfile(@Nullable ResourceLocation id) {
        Snapshot current = snapshot;
        EraRating.ResolvedDynamicProtectionProfile resolved = id == null ? null : current.ratings().get(id);
        return resolved != null ? resolved : current.ratings().get(DEFAULT_PROFILE_ID);
    }

    /**
     * Rates the loaded profiles again with the loaded level rules and publishes the result with a
     * fresh projectile cache. Meant for the server, whose snapshot holds the rules.
     */
    public static void rebuildResolvedProfiles() {
        Snapshot current = snapshot;
        Map<ResourceLocation, EraRating.ResolvedDynamicProtectionProfile> ratings = new HashMap<>();
        current.ratings().forEach((id, resolved) -> ratings.put(id, EraRating.resolve(resolved.profile(), current.rules())));
        snapshot = new Snapshot(Map.copyOf(ratings), current.json(), current.rules().thresholds().size() + 1,
                current.projectiles().fresh(), current.rules());
    }

    /**
     * Drops everything loaded or synchronized and goes back to the built-in default.
     */
    public static void clear() {
        snapshot = builtInSnapshot();
    }

    /**
     * Clears only data a remote server sent. When an integrated server runs in this process, the
     * snapshot is that server's own, and its ServerStoppedEvent clears it instead.
     */
    public static void clearAfterClientDisconnect(boolean hadPlayer, boolean integratedServerRunning) {
        if (hadPlayer && !integratedServerRunning) {
            clear();
        }
    }

    /**
     * Installs the profiles a server sent, with the server's tiers. The client never learns the
     * scores, so each rating is 0. With an integrated server in this process the call does
     * nothing: the shared snapshot already holds the same profiles, and replacing it would drop
     * the projectile rules and level rules, which are not sent. A profile that fails to parse is
     * logged and left out, and the built-in default fills in for a missing default profile.
     */
    public static void applySynchronizedProfiles(Map<ResourceLocation, String> json,
            Map<ResourceLocation, DynamicProtectionTier> tiers, int maxLevel) {
        if (ServerLifecycleHooks.getCurrentServer() != null) {
            return;
        }
        Map<ResourceLocation, EraRating.ResolvedDynamicProtectionProfile> ratings = new HashMap<>();
        Map<ResourceLocation, String> accepted = new HashMap<>();
        json.forEach((id, text) -> {
            try {
                DynamicProtectionProfileSpec profile = parseProfile(id, JsonParser.parseString(text).getAsJsonObject());
                ratings.put(id, new EraRating.ResolvedDynamicProtectionProfile(profile, 0.0D,
                        tiers.getOrDefault(id, DynamicProtectionTier.LEVEL_1)));
                accepted.put(id, text);
            } catch (RuntimeException exception) {
                LOGGER.error("Synchronized ERA protection profile {} rejected: {}", id, exception.getMessage());
            }
        });
        ratings.computeIfAbsent(DEFAULT_PROFILE_ID, id ->
                new EraRating.ResolvedDynamicProtectionProfile(BUILT_IN_DEFAULT, 0.0D, DynamicProtectionTier.LEVEL_1));
        snapshot = new Snapshot(Map.copyOf(ratings), Map.copyOf(accepted), maxLevel,
                EraProjectileProfiles.empty(), EraRating.Rules.empty());
    }

    /**
     * Reads one profile in the format described at the top of this file. Any problem throws, and
     * the caller drops the whole profile.
     */
    static DynamicProtectionProfileSpec parseProfile(ResourceLocation id, JsonObject object) {
        ResourceLocation item = object.has("item") ? ResourceLocation.parse(object.get("item").getAsString()) : null;
        String tooltipKey = object.has("tooltip_key") ? object.get("tooltip_key").getAsString() : defaultTooltipKey(id, item);

        if (!object.has("slots") || !object.get("slots").isJsonArray()) {
            throw new IllegalArgumentException("slots is required");
        }
        JsonArray slotArray = object.getAsJsonArray("slots");
        if (slotArray.isEmpty() || slotArray.size() > MAX_SLOTS) {
            throw new IllegalArgumentException("slots must hold 1 to " + MAX_SLOTS + " entries");
        }
        List<SlotSpec> slots = new ArrayList<>();
        List<String> models = new ArrayList<>();
        for (JsonElement entry : slotArray) {
            JsonObject slot = entry.getAsJsonObject();
            float minU = (float) fraction(slot, "min_u");
            float maxU = (float) fraction(slot, "max_u");
            float minV = (float) fraction(slot, "min_v");
            float maxV = (float) fraction(slot, "max_v");
            if (minU >= maxU || minV >= maxV) {
                throw new IllegalArgumentException("slot " + slots.size() + " has an empty rectangle");
            }
            slots.add(new SlotSpec(slots.size(), minU, maxU, minV, maxV));
            // Model ids are normalized here, so the renderers can parse them without failing.
            String model = slot.has("model") ? slot.get("model").getAsString() : "";
            models.add(model.isBlank() ? "" : ResourceLocation.parse(model).toString());
        }

        JsonObject collisionObject = optionalObject(object, "collision");
        CollisionSpec collision = new CollisionSpec(
                EraJson.number(collisionObject, "overhang_u", 0.0D),
                EraJson.number(collisionObject, "overhang_v", 0.0D),
                EraJson.number(collisionObject, "section_min_y", 3.0D),
                EraJson.number(collisionObject, "section_height", 3.0D));
        // The projected raycast only looks one cell around the ray, so the section box has to
        // stay within one block of the platform cell.
        if (collision.overhangU() < 0.0D || collision.overhangU() > 1.0D
                || collision.overhangV() < 0.0D || collision.overhangV() > 1.0D
                || collision.sectionMinY() < 0.0D || collision.sectionHeight() < 0.0D
                || collision.sectionMinY() + collision.sectionHeight() > 16.0D) {
            throw new IllegalArgumentException("collision needs overhangs in 0..1 and sections within 0..16 pixels");
        }

        JsonObject physicalObject = optionalObject(object, "physical");
        PhysicalSpec physical = new PhysicalSpec(
                EraJson.number(physicalObject, "hardness", 2.0D),
                EraJson.number(physicalObject, "section_hardness", 0.0D),
                EraJson.number(physicalObject, "base_blast_resistance", 6.0D),
                EraJson.number(physicalObject, "section_blast_resistance", 0.0D),
                EraJson.number(physicalObject, "empty_blast_resistance", 6.0D),
                EraJson.number(physicalObject, "cbc_hardness", 2.0D),
                EraJson.number(physicalObject, "cbc_toughness", 6.0D));

        if (!object.has("era") || !object.get("era").isJsonObject()) {
            throw new IllegalArgumentException("era is required");
        }
        EraRules rules = EraJson.rules(object.getAsJsonObject("era"));
        // EraResolver treats the mask as 8 / slot_cost pieces, so the slots have to be exactly
        // those pieces: 8 slots at cost 1, 4 at cost 2, 2 at cost 4.
        if (rules.slotCost() * slots.size() != MAX_SLOTS) {
            throw new IllegalArgumentException("slot_cost " + rules.slotCost() + " does not fit " + slots.size() + " slots");
        }

        return new DynamicProtectionProfileSpec(id, item, tooltipKey, new SlotLayoutSpec(List.copyOf(slots)),
                List.copyOf(models), EraJson.number(object, "section_model_offset_y", 0.0D), collision, physical, rules);
    }

    /**
     * Create's tooltip key for the profile's item, "item.arcon.dynamic_protection_arat_1.tooltip",
     * so every paint colour of an item shares its base item's description. A profile without an
     * item gets "dynamic_protection_profile.<namespace>.<path>.tooltip".
     */
    private static String defaultTooltipKey(ResourceLocation id, @Nullable ResourceLocation item) {
        return item != null
                ? "item." + item.getNamespace() + "." + item.getPath() + ".tooltip"
                : "dynamic_protection_profile." + id.getNamespace() + "." + id.getPath() + ".tooltip";
    }

    /**
     * A required number in 0..1.
     */
    private static double fraction(JsonObject object, String key) {
        if (!object.has(key)) {
            throw new IllegalArgumentException(key + " is required");
        }
        double value = EraJson.number(object, key, 0.0D);
        if (value < 0.0D || value > 1.0D) {
            throw new IllegalArgumentException(key + " must be in 0..1");
        }
        return value;
    }

    /**
     * A missing section reads as an empty object, so every field takes its default.
     */
    private static JsonObject optionalObject(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonObject(key) : new JsonObject();
    }

    /**
     * Slot n of the 4 by 2 grid covers column n % 4 and row n / 4, the numbering SlotLayout's
     * fixed grid uses, and draws block/dynamic_protection_slot_(n+1)_snow.
     */
    private static DynamicProtectionProfileSpec builtInDefault() {
        List<SlotSpec> slots = new ArrayList<>();
        List<String> models = new ArrayList<>();
        for (int slot = 0; slot < SlotLayout.COUNT; slot++) {
            int column = slot % SlotLayout.COLS;
            int row = slot / SlotLayout.COLS;
            slots.add(new SlotSpec(slot, (float) column / SlotLayout.COLS, (float) (column + 1) / SlotLayout.COLS,
                    (float) row / SlotLayout.ROWS, (float) (row + 1) / SlotLayout.ROWS));
            models.add("arcon:block/dynamic_protection_slot_" + (slot + 1) + "_snow");
        }
        ResourceLocation item = ResourceLocation.fromNamespaceAndPath("arcon", "dynamic_protection_element_snow");
        return new DynamicProtectionProfileSpec(DEFAULT_PROFILE_ID, item,
                defaultTooltipKey(DEFAULT_PROFILE_ID, item), new SlotLayoutSpec(List.copyOf(slots)),
                List.copyOf(models), 0.0D, new CollisionSpec(0.0D, 0.0D, 3.0D, 3.0D),
                new PhysicalSpec(2.0D, 0.0D, 6.0D, 0.0D, 6.0D, 2.0D, 6.0D),
                new EraRules(1, 0.0D, Map.of(), 2.0D, false));
    }
}
