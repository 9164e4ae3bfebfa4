/*
 * Registers four block entity types under the "arcon" namespace. Each reuses a block entity class
 * from the big-cannons library and binds it to this mod's cannon and shell blocks.
 */
package com.lordavan.create_armored_constructs.cannon;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEndBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;

public class ArconCannonBlockEntities {
    /**
     * The namespace matches the block and item registers in ArconCannonBlocks.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "arcon");

    /**
     * The class-qualified name lets the factory refer to the very field being initialised. It is
     * read only when a block entity is constructed, after the holder is registered. The block
     * holders are read when the supplier runs, so the blocks must already be registered by then.
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BigCannonBlockEntity>> ARCON_CANNON =
        BLOCK_ENTITY_TYPES.register("arcon_cannon",
            () -> BlockEntityType.Builder.of(
                (pos, state) -> new BigCannonBlockEntity(ArconCannonBlockEntities.ARCON_CANNON.get(), pos, state),
                ArconCannonBlocks.ARCON_CANNON_BARREL.get(),
                ArconCannonBlocks.ARCON_INTERMEDIATE_MUZZLE.get()
            ).build(null));

    /**
     * Serves only the muzzle block. The barrel and intermediate muzzle share ARCON_CANNON instead.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BigCannonEndBlockEntity>> ARCON_CANNON_END =
        BLOCK_ENTITY_TYPES.register("arcon_cannon_end",
            () -> BlockEntityType.Builder.of(
                (pos, state) -> new BigCannonEndBlockEntity(ArconCannonBlockEntities.ARCON_CANNON_END.get(), pos, state),
                ArconCannonBlocks.ARCON_CANNON_MUZZLE.get()
            ).build(null));

    /**
     * Bound only to the barrel section. ArconBarrelSectionBlock.getBlockEntityType returns this
     * holder.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<QuickfiringBreechBlockEntity>> ARCON_QUICKFIRING_BREECH =
        BLOCK_ENTITY_TYPES.register("arcon_quickfiring_breech",
            () -> BlockEntityType.Builder.of(
                (pos, state) -> new QuickfiringBreechBlockEntity(ArconCannonBlockEntities.ARCON_QUICKFIRING_BREECH.get(), pos, state),
                ArconCannonBlocks.ARCON_BARREL_SECTION.get()
            ).build(null));

    /** Fuzed block entity type for the BOPS shell block. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuzedBlockEntity>> ARCON_FUZED_BLOCK =
        BLOCK_ENTITY_TYPES.register("arcon_fuzed_block",
            () -> BlockEntityType.Builder.of(
                (pos, state) -> new FuzedBlockEntity(ArconCannonBlockEntities.ARCON_FUZED_BLOCK.get(), pos, state),
                ArconCannonBlocks.BOPS.get()
            ).build(null));
}
