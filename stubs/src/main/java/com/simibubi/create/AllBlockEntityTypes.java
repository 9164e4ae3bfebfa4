// Stand-in for Create's AllBlockEntityTypes (not the real class): the Create block entity types the
// stand-ins use; each is created and registered when first asked for.
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlockEntity;
import com.simibubi.create.content.fluids.pipes.StraightPipeBlockEntity;
import com.simibubi.create.content.kinetics.crafter.MechanicalCrafterBlockEntity;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Five block entity types, each accepting only the one matching AllBlocks block and building its
 * block entity with the type fetched back through its own entry.
 */
public class AllBlockEntityTypes {
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<CopycatBlockEntity>> COPYCAT = type("copycat",
            () -> BlockEntityType.Builder.<CopycatBlockEntity>of((pos, state) -> new CopycatBlockEntity(AllBlockEntityTypes.COPYCAT.get(), pos, state),
                    AllBlocks.COPYCAT_PANEL.get()).build(null));
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<FluidPipeBlockEntity>> FLUID_PIPE = type("fluid_pipe",
            () -> BlockEntityType.Builder.<FluidPipeBlockEntity>of((pos, state) -> new FluidPipeBlockEntity(AllBlockEntityTypes.FLUID_PIPE.get(), pos, state),
                    AllBlocks.FLUID_PIPE.get()).build(null));
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<StraightPipeBlockEntity>> GLASS_FLUID_PIPE = type("glass_fluid_pipe",
            () -> BlockEntityType.Builder.<StraightPipeBlockEntity>of((pos, state) -> new StraightPipeBlockEntity(AllBlockEntityTypes.GLASS_FLUID_PIPE.get(), pos, state),
                    AllBlocks.GLASS_FLUID_PIPE.get()).build(null));
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<MechanicalCrafterBlockEntity>> MECHANICAL_CRAFTER = type("mechanical_crafter",
            () -> BlockEntityType.Builder.<MechanicalCrafterBlockEntity>of((pos, state) -> new MechanicalCrafterBlockEntity(AllBlockEntityTypes.MECHANICAL_CRAFTER.get(), pos, state),
                    AllBlocks.MECHANICAL_CRAFTER.get()).build(null));
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<ItemVaultBlockEntity>> ITEM_VAULT = type("item_vault",
            () -> BlockEntityType.Builder.<ItemVaultBlockEntity>of((pos, state) -> new ItemVaultBlockEntity(AllBlockEntityTypes.ITEM_VAULT.get(), pos, state),
                    AllBlocks.ITEM_VAULT.get()).build(null));

    private static <T extends BlockEntityType<?>> RegistryEntry<BlockEntityType<?>, T> type(String name, Supplier<T> factory) {
        return new RegistryEntry<>(BuiltInRegistries.BLOCK_ENTITY_TYPE, Create.asResource(name), factory);
    }

    /**
     * Unlike Create, whose register method only loads the class, this fetches every entry so all
     * five types are created here.
     */
    public static void register() {
        COPYCAT.get();
        FLUID_PIPE.get();
        GLASS_FLUID_PIPE.get();
        MECHANICAL_CRAFTER.get();
        ITEM_VAULT.get();
    }
}
