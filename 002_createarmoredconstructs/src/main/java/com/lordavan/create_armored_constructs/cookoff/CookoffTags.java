/*
 * Declares the item and block tag keys that the cook-off code queries. Items are grouped as
 * ammunition and propellant, and blocks as pressure behaviour, turret structure and structural
 * detachment. Every constant is built once, during class initialisation, through the two factory
 * methods.
 */
package com.lordavan.create_armored_constructs.cookoff;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class CookoffTags {
    private CookoffTags() {}

    /**
     * Takes a full namespaced id, so item tags can come from other namespaces such as
     * createbigcannons. ResourceLocation.parse throws on malformed text, so a bad id fails when
     * the class loads.
     */
    public static TagKey<Item> item(String id) {
        return TagKey.create(Registries.ITEM, ResourceLocation.parse(id));
    }

    /**
     * Unlike item, this adds the arcon namespace itself, so callers pass only the path. A path
     * that already has a namespace would produce an id with two colons.
     */
    public static TagKey<Block> block(String id) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.parse("arcon:" + id));
    }

    /**
     * Ammunition tags live in the arcon namespace, while CARTRIDGE and CHARGE reuse tags that are
     * defined under createbigcannons.
     */
    public static final TagKey<Item> AMMO = item("arcon:cookoff_ammunition");
    public static final TagKey<Item> PROPELLANT = item("arcon:cookoff_propellant");
    public static final TagKey<Item> EXPLOSIVE = item("arcon:cookoff_explosive_ammunition");
    public static final TagKey<Item> IGNORED = item("arcon:cookoff_ignored_ammunition");
    public static final TagKey<Item> CARTRIDGE = item("createbigcannons:autocannon_cartridges");
    public static final TagKey<Item> CHARGE = item("createbigcannons:big_cannon_propellant");

    /**
     * OPENABLE is read by CookoffVentHandlers.isVent, so any block carrying it counts as a vent
     * even when nothing can open it.
     */
    public static final TagKey<Block> FREE = block("pressure_vents");
    public static final TagKey<Block> OPENABLE = block("pressure_openable");
    public static final TagKey<Block> FRAGILE = block("pressure_fragile");
    public static final TagKey<Block> RESISTANT = block("pressure_resistant");
    public static final TagKey<Block> AIRTIGHT = block("pressure_airtight");
    public static final TagKey<Block> GAS_PASSABLE = block("pressure_gas_passable");
    public static final TagKey<Block> DUST_SAND = block("cookoff_dust_sand");

    public static final TagKey<Block> TURRET_CORE = block("turret_core");
    public static final TagKey<Block> TURRET_ARMOR = block("turret_armor");
    public static final TagKey<Block> TURRET_MOUNT = block("turret_mount");
    public static final TagKey<Block> TURRET_CONNECTION = block("turret_connection");
    public static final TagKey<Block> TURRET_EXCLUDED = block("turret_excluded");

    public static final TagKey<Block> ARMOR = block("cookoff_armor");
    public static final TagKey<Block> MOBILITY = block("cookoff_mobility_component");
    public static final TagKey<Block> DETACHABLE = block("cookoff_detachable");
    public static final TagKey<Block> HIGH_ATTACHMENT = block("cookoff_high_attachment");
    public static final TagKey<Block> NEVER_DETACH = block("cookoff_never_detach");
    public static final TagKey<Block> STRUCTURAL_CORE = block("cookoff_structural_core");
}
