// Stand-in for CBC's BigCannonBaseBlock (not the real class): a directional cannon block of some material with a cannon block entity.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import com.simibubi.create.foundation.block.IBE;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;

public abstract class BigCannonBaseBlock extends Block implements BigCannonBlock, IBE<BigCannonBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    private final BigCannonMaterial material;

    protected BigCannonBaseBlock(Properties properties, BigCannonMaterial material) {
        super(properties);
        this.material = material;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BigCannonMaterial getCannonMaterial() {
        return material;
    }

    @Override
    public Class<BigCannonBlockEntity> getBlockEntityClass() {
        return BigCannonBlockEntity.class;
    }

    @Override
    public abstract BlockEntityType<? extends BigCannonBlockEntity> getBlockEntityType();
}
