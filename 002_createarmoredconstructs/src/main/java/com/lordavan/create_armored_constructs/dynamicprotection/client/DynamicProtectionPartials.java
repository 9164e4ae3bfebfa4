/*
 * Builds the Flywheel partial models for dynamic protection platform bases and slot sections, and
 * checks whether every model a block entity would need has been baked on the client. The static
 * initializer fills the section, painted and unpainted maps, each keyed by the plain section id.
 * Base models sit in arrays indexed by rotation, or by a bitmask of the compact parts that are
 * present. supports() walks the same ids a block entity would need and returns false at the first
 * one that is unregistered or unbaked. The masked compact base ids only bake if
 * registerCompactBaseModels runs during model registration.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactPlatformGeometry;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ModelEvent;

public final class DynamicProtectionPartials {
    /**
     * Y-only lift applied by offsetCompactSection; X and Z stay unchanged.
     */
    private static final float SECTION_SURFACE_CLEARANCE = 1.0F / 4096.0F;
    /**
     * Holds only the ids added in the static block, so section(id) returns null for any other id.
     */
    private static final Map<ResourceLocation, PartialModel> SECTIONS = new HashMap<>();
    /**
     * Keyed by the plain section id and mapped to its "_painted" variant; only the arat_2 slots
     * have entries.
     */
    private static final Map<ResourceLocation, PartialModel> PAINTED = new HashMap<>();
    private static final Map<ResourceLocation, PartialModel> UNPAINTED = new HashMap<>();
    /**
     * Four rotation variants, indexed by rotation & 3 in base() and supports().
     */
    private static final ResourceLocation[] BASE_IDS = {
        id("dynamic_protection_platform_base_flat"),
        id("dynamic_protection_platform_base_rot90_flat"),
        id("dynamic_protection_platform_base_rot180_flat"),
        id("dynamic_protection_platform_base_rot270_flat")
    };
    private static final PartialModel[] BASES = {
        PartialModel.of(BASE_IDS[0]),
        PartialModel.of(BASE_IDS[1]),
        PartialModel.of(BASE_IDS[2]),
        PartialModel.of(BASE_IDS[3])
    };
    private static final ResourceLocation HALF_BASE_ID = id("dynamic_protection_platform_1x4_base");
    private static final ResourceLocation QUARTER_BASE_ID = id("dynamic_protection_platform_1x2_base");
    /**
     * Arrays of 1 << parts entries indexed by part mask: 4 for the 1x4 base and 16 for the 1x2
     * base.
     */
    private static final PartialModel[] HALF_BASES = compactBases(HALF_BASE_ID, 2);
    private static final PartialModel[] QUARTER_BASES = compactBases(QUARTER_BASE_ID, 4);

    static {
        // Snow sections for slots 1 to 8, e.g. block/dynamic_protection_slot_3_snow.
        for (int slot = 1; slot <= 8; slot++) {
            section("dynamic_protection_slot_" + slot + "_snow");
        }

        for (String profile : new String[] {"arat_1", "kontakt_5", "relikt", "arat_2"}) {
            // Profiles starting with "arat" get four slots, the rest two; e.g. kontakt_5 registers
            // only slot_1 and slot_2.
            int count = profile.startsWith("arat") ? 4 : 2;
            for (int slot = 1; slot <= count; slot++) section("dynamic_protection_" + profile + "_slot_" + slot);
        }
        // These arat_2 slots were already added to SECTIONS above, which readySectionModel
        // requires before it checks the painted and unpainted variants.
        for (int slot = 1; slot <= 4; slot++) {
            String path = "dynamic_protection_arat_2_slot_" + slot;
            PAINTED.put(id(path), PartialModel.of(id(path + "_painted")));
            UNPAINTED.put(id(path), PartialModel.of(id(path + "_unpainted")));
        }
    }

    /**
     * Index 0 stays null because mask 0 means no part is present; mask 1 uses the unsuffixed id
     * and higher masks get "_maskN".
     */
    private static PartialModel[] compactBases(ResourceLocation base, int parts) {
        PartialModel[] models = new PartialModel[1 << parts];
        for (int mask = 1; mask < models.length; mask++) {
            models[mask] = PartialModel.of(mask == 1 ? base : ResourceLocation.fromNamespaceAndPath(base.getNamespace(), base.getPath() + "_mask" + mask));
        }
        return models;
    }

    private DynamicProtectionPartials() {}

    private static void section(String path) {
        ResourceLocation id = id(path);
        SECTIONS.put(id, PartialModel.of(id));
    }

    /**
     * Every id lives in the "arcon" namespace under "block/".
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("arcon", "block/" + path);
    }

    /**
     * The & 3 wraps any int into 0..3, e.g. 5 gives 1 and -1 gives 3.
     */
    public static PartialModel base(int rotation) { return BASES[rotation & 3]; }

    /**
     * Must build the same names as compactBases and registration; e.g. ONE_BY_TWO with mask 5
     * gives block/dynamic_protection_platform_1x2_base_mask5. Any geometry other than ONE_BY_FOUR
     * uses the 1x2 id, and mask is not range-checked here.
     */
    public static ResourceLocation compactBaseId(CompactPlatformGeometry geometry, int mask) {
        ResourceLocation base = geometry == CompactPlatformGeometry.ONE_BY_FOUR ? HALF_BASE_ID : QUARTER_BASE_ID;
        return mask == 1 ? base : ResourceLocation.fromNamespaceAndPath(base.getNamespace(), base.getPath() + "_mask" + mask);
    }

    public static PartialModel compactBase(CompactPlatformGeometry geometry, int mask) {
        PartialModel[] models = geometry == CompactPlatformGeometry.ONE_BY_FOUR ? HALF_BASES : QUARTER_BASES;
        // Returns null for mask 0 or a mask past the array, e.g. 4 or more for ONE_BY_FOUR.
        return mask > 0 && mask < models.length ? models[mask] : null;
    }

    /**
     * Registers masks 1..3 for the 1x4 base and 1..15 for the 1x2 base as standalone models.
     * Without this, hasBakedModel sees the missing model and supports() rejects every compact
     * block.
     */
    public static void registerCompactBaseModels(ModelEvent.RegisterAdditional event) {
        registerCompactBaseModels(event, HALF_BASE_ID, 2);
        registerCompactBaseModels(event, QUARTER_BASE_ID, 4);
    }

    /**
     * The id comes from compactBaseId, with parts == 2 selecting ONE_BY_FOUR and any other count
     * selecting ONE_BY_TWO.
     */
    private static void registerCompactBaseModels(ModelEvent.RegisterAdditional event, ResourceLocation base, int parts) {
        for (int mask = 1; mask < 1 << parts; mask++) {
            event.register(ModelResourceLocation.standalone(compactBaseId(parts == 2
                ? CompactPlatformGeometry.ONE_BY_FOUR : CompactPlatformGeometry.ONE_BY_TWO, mask)));
        }
    }

    public static PartialModel section(ResourceLocation id) { return SECTIONS.get(id); }
    /**
     * Falls back to the plain section, which may itself be null; unpaintedSection has no fallback.
     */
    public static PartialModel paintedSection(ResourceLocation id) { return PAINTED.getOrDefault(id, section(id)); }
    public static PartialModel unpaintedSection(ResourceLocation id) { return UNPAINTED.get(id); }

    public static void offsetCompactSection(PoseStack pose) {
        pose.translate(0.0F, SECTION_SURFACE_CLEARANCE, 0.0F);
    }

    /**
     * Compact blocks check the base chosen by the present-part mask, then each drawn slot of each
     * present part. Other blocks check the rotation base, then each alive slot.
     */
    public static boolean supports(DynamicProtectionBlockEntity be) {
        if (!(be.getBlockState().getBlock() instanceof DynamicProtectionBlock)) {
            return false;
        }

        CompactPlatformGeometry geometry = be.compactGeometry();
        if (geometry != null) {
            if (!hasBakedModel(compactBaseId(geometry, be.compactPresentMask()))) {
                return false;
            }

            // In a part's mask, bit n marks slot n as drawn; e.g. mask 0b0101 checks slots 0 and
            // 2.
            for (int part = 0; part < geometry.partCount(); part++) {
                if (!be.hasCompactPart(part)) continue;

                DynamicProtectionData.DynamicProtectionProfileSpec profile = be.compactProfile(part);
                int mask = be.compactMask(part);
                for (int slot = 0; slot < profile.slotLayout().count(); slot++) {
                    if ((mask & (1 << slot)) == 0) continue;

                    // tryParse yields null for a malformed id, and readySectionModel rejects null.
                    ResourceLocation model = ResourceLocation.tryParse(profile.slotModel(slot));
                    if (!readySectionModel(model)) return false;
                }
            }
            return true;
        }

        int rotation = be.getBlockState().getValue(DynamicProtectionBlock.ROTATION);
        if (!hasBakedModel(BASE_IDS[rotation & 3])) {
            return false;
        }

        for (int i = 0; i < be.getSlotCount(); i++) {
            if (!be.isSlotAlive(i)) continue;

            // Profile slots use the profile's model id. Other slots build it from the one-based
            // slot number and the element's serialized name, e.g. index 2 with "snow" gives
            // block/dynamic_protection_slot_3_snow. Only snow ids are in SECTIONS, so any other
            // element name makes this return false.
            ResourceLocation model = be.isProfileSection(i)
                ? ResourceLocation.tryParse(be.getProtectionProfile().slotModel(i))
                : id("dynamic_protection_slot_" + (i + 1) + "_" + be.getSlotElement(i).getSerializedName());
            PartialModel partial = model == null ? null : SECTIONS.get(model);
            if (partial == null || !readySectionModel(model)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The id must be registered in SECTIONS and baked; a section with a painted entry also needs
     * both its _painted and _unpainted models baked.
     */
    private static boolean readySectionModel(ResourceLocation id) {
        if (id == null || !SECTIONS.containsKey(id) || !hasBakedModel(id)) {
            return false;
        }
        if (PAINTED.containsKey(id)) {
            ResourceLocation painted = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_painted");
            ResourceLocation unpainted = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_unpainted");
            return hasBakedModel(painted) && hasBakedModel(unpainted);
        }
        return true;
    }

    /**
     * Compares against the missing model by identity, because the manager returns that model for
     * ids it did not bake.
     */
    private static boolean hasBakedModel(ResourceLocation id) {
        ModelManager manager = Minecraft.getInstance()
            .getBlockRenderer()
            .getBlockModelShaper()
            .getModelManager();
        return manager.getModel(ModelResourceLocation.standalone(id)) != manager.getMissingModel();
    }

    /**
     * Empty; calling it loads the class and runs the static initializers above.
     */
    public static void init() {}
}
