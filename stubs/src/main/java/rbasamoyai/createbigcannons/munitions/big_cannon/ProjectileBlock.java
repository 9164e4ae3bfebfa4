// Stand-in for CBC's ProjectileBlock (not the real class): a munition block that fires as a projectile entity.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import org.jetbrains.annotations.Nullable;

public abstract class ProjectileBlock<T extends AbstractBigCannonProjectile> extends Block implements BigCannonMunitionBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    protected ProjectileBlock(Properties properties) {
        super(properties);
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

    public abstract EntityType<? extends T> getAssociatedEntityType();

    /** A new projectile of the associated type. */
    @Nullable
    public T getProjectile(Level level) {
        return getAssociatedEntityType().create(level);
    }
}
