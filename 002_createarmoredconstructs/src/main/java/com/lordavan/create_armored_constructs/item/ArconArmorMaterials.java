/*
 * Registers an armor material in the arcon namespace that copies vanilla chainmail, except that
 * helmet defense is raised to 3. The supplier runs when the registry fires, reads the chain
 * material's values and builds a new ArmorMaterial from them. MATERIALS has to be attached to the
 * mod event bus for CVC_HELMET to resolve.
 */
package com.lordavan.create_armored_constructs.item;

import java.util.EnumMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ArconArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "arcon");

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CVC_HELMET =
            MATERIALS.register("cvc_helmet", () -> {
                ArmorMaterial chain = ArmorMaterials.CHAIN.value();
                EnumMap<ArmorItem.Type, Integer> defense =
                        new EnumMap<>(ArmorItem.Type.class);
                // All chain defense values are copied first so that only HELMET changes; boots,
                // leggings and chestplate keep chain's numbers.
                defense.putAll(chain.defense());
                defense.put(ArmorItem.Type.HELMET, 3);
                // Enchantability, sound, repair ingredient, layers, toughness and knockback
                // resistance are all passed through from chain unchanged.
                return new ArmorMaterial(defense, chain.enchantmentValue(),
                        chain.equipSound(), chain.repairIngredient(), chain.layers(),
                        chain.toughness(), chain.knockbackResistance());
            });

    private ArconArmorMaterials() {
    }
}
