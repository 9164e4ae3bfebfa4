// Stand-in for Simulated's SwivelBearingBlock (not the real class): the swivel bearing block, created and registered with its block entity type on first use.
package dev.simulated_team.simulated.content.blocks.swivel_bearing;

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

public class SwivelBearingBlock extends Block implements EntityBlock {
    public static final RegistryEntry<Block, SwivelBearingBlock> BLOCK = new RegistryEntry<>(BuiltInRegistries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("simulated", "swivel_bearing"), () -> new SwivelBearingBlock(BlockBehaviour.Properties.of()));
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<SwivelBearingBlockEntity>> TYPE = new RegistryEntry<>(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("simulated", "swivel_bearing"),
        () -> BlockEntityType.Builder.of((pos, state) -> new SwivelBearingBlockEntity(SwivelBearingBlock.TYPE.get(), pos, state), BLOCK.get()).build(null));

    public SwivelBearingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.get().create(pos, state);
    }
}
