// Stand-in for Offroad's WheelMountBlock (not the real class): the wheel mount block, created and registered with its block entity type on first use.
package dev.ryanhcode.offroad.content.blocks.wheel_mount;

import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WheelMountBlock extends Block implements EntityBlock {
    public static final RegistryEntry<Block, WheelMountBlock> BLOCK = new RegistryEntry<>(BuiltInRegistries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("offroad", "wheel_mount"), () -> new WheelMountBlock(BlockBehaviour.Properties.of()));
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<WheelMountBlockEntity>> TYPE = new RegistryEntry<>(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("offroad", "wheel_mount"),
        () -> BlockEntityType.Builder.of((pos, state) -> new WheelMountBlockEntity(WheelMountBlock.TYPE.get(), pos, state), BLOCK.get()).build(null));

    public WheelMountBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.get().create(pos, state);
    }
}
