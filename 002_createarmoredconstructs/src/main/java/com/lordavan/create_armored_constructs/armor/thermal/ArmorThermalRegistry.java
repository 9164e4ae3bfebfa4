/*
 * Declares the mod's data attachment types and custom ingredient types under the arcon namespace
 * through deferred registers. The attachments are serializable, so ChunkThermalStore and
 * CamoThermalStore data is saved with whatever holds it. The ingredient types wrap the codecs of
 * the damaged and undamaged armor ingredients.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ArmorThermalRegistry {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(
        NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "arcon");
    private static final DeferredRegister<IngredientType<?>> INGREDIENTS = DeferredRegister.create(
        NeoForgeRegistries.Keys.INGREDIENT_TYPES, "arcon");

    public static final Supplier<AttachmentType<ChunkThermalStore>> STORE = ATTACHMENTS.register("armor_thermal",
        () -> AttachmentType.serializable(ChunkThermalStore::new).build());
    public static final Supplier<AttachmentType<CamoThermalStore>> CAMO_STORE =
        ATTACHMENTS.register("camo_armor_thermal",
            () -> AttachmentType.serializable(CamoThermalStore::new).build());
    public static final Supplier<IngredientType<DamagedArmorIngredient>> DAMAGED =
        INGREDIENTS.register("damaged_armor", () -> new IngredientType<>(DamagedArmorIngredient.CODEC));
    public static final Supplier<IngredientType<UndamagedArmorIngredient>> UNDAMAGED =
        INGREDIENTS.register("undamaged_armor", () -> new IngredientType<>(UndamagedArmorIngredient.CODEC));

    /**
     * Must be called with the mod event bus during setup, because the suppliers above resolve only
     * after their registries have fired.
     */
    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
        INGREDIENTS.register(bus);
    }

    private ArmorThermalRegistry() {
    }
}
