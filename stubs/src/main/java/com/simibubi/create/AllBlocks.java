// Stand-in for Create's AllBlocks (not the real class): the Create blocks the arcon mod and the
// stand-ins name; each is created, registered (with its block item) when first asked for.
package com.simibubi.create;

import java.util.function.Supplier;

import com.simibubi.create.content.decoration.copycat.CopycatPanelBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;
import com.simibubi.create.content.kinetics.crafter.MechanicalCrafterBlock;
import com.simibubi.create.content.logistics.vault.ItemVaultBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Seven blocks keyed by Create.asResource(name), each built with fewer block properties than
 * Create gives them.
 */
public class AllBlocks {
    public static final BlockEntry<Block> COPYCAT_BASE = block("copycat_base",
            () -> new Block(BlockBehaviour.Properties.of().sound(SoundType.METAL)));
    public static final BlockEntry<CopycatPanelBlock> COPYCAT_PANEL = block("copycat_panel",
            () -> new CopycatPanelBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final BlockEntry<BlazeBurnerBlock> BLAZE_BURNER = block("blaze_burner",
            () -> new BlazeBurnerBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final BlockEntry<FluidPipeBlock> FLUID_PIPE = block("fluid_pipe",
            () -> new FluidPipeBlock(BlockBehaviour.Properties.of().forceSolidOff()));
    public static final BlockEntry<GlassFluidPipeBlock> GLASS_FLUID_PIPE = block("glass_fluid_pipe",
            () -> new GlassFluidPipeBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final BlockEntry<MechanicalCrafterBlock> MECHANICAL_CRAFTER = block("mechanical_crafter",
            () -> new MechanicalCrafterBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final BlockEntry<ItemVaultBlock> ITEM_VAULT = block("item_vault",
            () -> new ItemVaultBlock(BlockBehaviour.Properties.of()));

    private static <T extends Block> BlockEntry<T> block(String name, Supplier<T> factory) {
        return new BlockEntry<>(Create.asResource(name), factory);
    }

    /**
     * Fetching each entry creates all seven here, where Create's register method only loads the
     * class.
     */
    public static void register() {
        COPYCAT_BASE.get();
        COPYCAT_PANEL.get();
        BLAZE_BURNER.get();
        FLUID_PIPE.get();
        GLASS_FLUID_PIPE.get();
        MECHANICAL_CRAFTER.get();
        ITEM_VAULT.get();
    }
}
