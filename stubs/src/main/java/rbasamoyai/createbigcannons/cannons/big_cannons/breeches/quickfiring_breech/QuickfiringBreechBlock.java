// Stand-in for CBC's QuickfiringBreechBlock (not the real class): a breech whose block entity opens and closes.
package rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech;

import com.tterrag.registrate.util.nullness.NonNullSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBaseBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEnd;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.index.CBCBlockEntities;

public class QuickfiringBreechBlock extends BigCannonBaseBlock {
    /** Which of the two axes across FACING the breech block slides along. */
    public static final BooleanProperty AXIS = BooleanProperty.create("axis_along_first");

    private final NonNullSupplier<? extends Block> slidingConversion;

    public QuickfiringBreechBlock(Properties properties, BigCannonMaterial material, NonNullSupplier<? extends Block> slidingConversion) {
        super(properties, material);
        this.slidingConversion = slidingConversion;
        registerDefaultState(defaultBlockState().setValue(AXIS, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return super.getStateForPlacement(context).setValue(AXIS, false);
    }

    /** The block this breech turns into while sliding (on a contraption). */
    public Block getSlidingConversion() {
        return slidingConversion.get();
    }

    @Override
    public BigCannonEnd getOpeningType(Level level, BlockState state, BlockPos pos) {
        return level != null && level.getBlockEntity(pos) instanceof QuickfiringBreechBlockEntity breech && breech.isClosed()
            ? BigCannonEnd.CLOSED : BigCannonEnd.OPEN;
    }

    @Override
    public BlockEntityType<? extends QuickfiringBreechBlockEntity> getBlockEntityType() {
        return CBCBlockEntities.QUICKFIRING_BREECH.get();
    }
}
