/*
 * Declares the mod's blocks and items under the "arcon" namespace. These are four cannon-body
 * blocks built from the ARCON material with shared metal properties, the BOPS shell block with its
 * fuzed item, and a display-only block for the shell in flight. It also declares a plain cartridge
 * item. Each item reuses its block's id. init() only sets up the cannon material.
 */
package com.lordavan.create_armored_constructs.cannon;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockItem;
import rbasamoyai.createbigcannons.munitions.FuzedProjectileBlockItem;

public class ArconCannonBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcon");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("arcon");

    // Steel-like properties shared by the ARCon cannon blocks (barrel,
    // intermediate muzzle, muzzle, barrel section).
    private static BlockBehaviour.Properties steelLikeProps() {
        // Returns a new builder on each call, so each block gets its own Properties. The values
        // give hardness 4 and explosion resistance 8, and without the right tool the block drops
        // nothing.
        return BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(4.0F, 8.0F)
            .sound(SoundType.METAL)
            .requiresCorrectToolForDrops();
    }

    /**
     * All four cannon pieces share ArconCannonMaterial.ARCON. ArconBarrelSectionBlock snaps only
     * to neighbours whose material is this exact instance.
     */
    public static final DeferredBlock<ArconCannonBarrelBlock> ARCON_CANNON_BARREL =
        BLOCKS.register("arcon_cannon_barrel", () ->
            new ArconCannonBarrelBlock(steelLikeProps(), ArconCannonMaterial.ARCON));

    public static final DeferredBlock<ArconIntermediateMuzzleBlock> ARCON_INTERMEDIATE_MUZZLE =
        BLOCKS.register("arcon_intermediate_muzzle", () ->
            new ArconIntermediateMuzzleBlock(steelLikeProps(), ArconCannonMaterial.ARCON));

    public static final DeferredBlock<ArconCannonMuzzleBlock> ARCON_CANNON_MUZZLE =
        BLOCKS.register("arcon_cannon_muzzle", () ->
            new ArconCannonMuzzleBlock(steelLikeProps(), ArconCannonMaterial.ARCON));

    /**
     * The sliding-conversion supplier resolves to this same block. It goes through the holder
     * because the block does not yet exist while it is being constructed.
     */
    public static final DeferredBlock<ArconBarrelSectionBlock> ARCON_BARREL_SECTION =
        BLOCKS.register("arcon_barrel_section", () ->
            new ArconBarrelSectionBlock(steelLikeProps(), ArconCannonMaterial.ARCON,
                () -> ArconCannonBlocks.ARCON_BARREL_SECTION.get()));

    /**
     * The cannon pieces use BigCannonBlockItem instead of a plain block item.
     */
    public static final DeferredItem<Item> ARCON_CANNON_BARREL_ITEM =
        ITEMS.register("arcon_cannon_barrel", () -> new BigCannonBlockItem(
            ARCON_CANNON_BARREL.get(), new Item.Properties()));

    public static final DeferredItem<Item> ARCON_INTERMEDIATE_MUZZLE_ITEM =
        ITEMS.register("arcon_intermediate_muzzle", () -> new BigCannonBlockItem(
            ARCON_INTERMEDIATE_MUZZLE.get(), new Item.Properties()));

    public static final DeferredItem<Item> ARCON_CANNON_MUZZLE_ITEM =
        ITEMS.register("arcon_cannon_muzzle", () -> new BigCannonBlockItem(
            ARCON_CANNON_MUZZLE.get(), new Item.Properties()));

    public static final DeferredItem<Item> ARCON_BARREL_SECTION_ITEM =
        ITEMS.register("arcon_barrel_section", () -> new BigCannonBlockItem(
            ARCON_BARREL_SECTION.get(), new Item.Properties()));

    /**
     * BOPS is softer than the cannon pieces, at strength 2 and 4. It also lacks
     * requiresCorrectToolForDrops, so it is not tool-gated.
     */
    public static final DeferredBlock<ArconBopsShellBlock> BOPS =
        BLOCKS.register("bops", () -> new ArconBopsShellBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.0F, 4.0F)
                .sound(SoundType.METAL)));

    /**
     * FuzedProjectileBlockItem is the big-cannons item class used for fuzed projectile blocks.
     */
    public static final DeferredItem<Item> BOPS_ITEM =
        ITEMS.register("bops", () -> new FuzedProjectileBlockItem(
            BOPS.get(), new Item.Properties()));

    /**
     * Strength -1 makes this block unbreakable by players, and the very large resistance keeps
     * explosions from removing it. It has no collision, occlusion or loot. No item is registered
     * for it, because ArconBopsProjectile uses it only as its rendered block state.
     */
    public static final DeferredBlock<ArconBopsProjectileDisplayBlock> BOPS_PROJECTILE_DISPLAY =
        BLOCKS.register("bops_projectile", () -> new ArconBopsProjectileDisplayBlock(
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(-1.0F, 3_600_000.0F)
                .noOcclusion()
                .noLootTable()
                .noCollission()));

    /**
     * The cartridge is a plain Item with no block behind it, stacking to 64.
     */
    public static final DeferredItem<Item> CARTRIDGE_ITEM =
        ITEMS.register("cartridge", () -> new Item(new Item.Properties().stacksTo(64)));

    /**
     * Only ArconCannonMaterial is set up here; the BLOCKS and ITEMS registers are not touched by
     * this call.
     */
    public static void init() {
        ArconCannonMaterial.init();
    }
}
