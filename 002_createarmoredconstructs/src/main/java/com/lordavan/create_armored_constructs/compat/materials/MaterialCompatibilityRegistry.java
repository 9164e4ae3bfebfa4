/*
 * Registers the material ingredient type as arcon:material, with MaterialIngredient.CODEC as its
 * codec, so recipes can decode material ingredients.
 */
package com.lordavan.create_armored_constructs.compat.materials;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class MaterialCompatibilityRegistry {
    private static final DeferredRegister<IngredientType<?>> TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES, "arcon");
    public static final Supplier<IngredientType<MaterialIngredient>> MATERIAL = TYPES.register("material", () -> new IngredientType<>(MaterialIngredient.CODEC));

    /**
     * Must get the mod event bus so the deferred entries are added when registries are built;
     * MATERIAL resolves only after that.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }

    private MaterialCompatibilityRegistry() {}
}
