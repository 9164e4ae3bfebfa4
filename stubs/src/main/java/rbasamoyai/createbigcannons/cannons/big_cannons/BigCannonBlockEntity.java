// Stand-in for CBC's BigCannonBlockEntity (not the real class): a cannon block that can hold one loaded block.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class BigCannonBlockEntity extends SmartBlockEntity implements IBigCannonBlockEntity {
    private BigCannonBehavior cannonBehavior;

    public BigCannonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        behaviours.add(cannonBehavior = new BigCannonBehavior(this, this::canLoadBlock));
    }

    /** Any block may be loaded by default. */
    protected boolean canLoadBlock(StructureBlockInfo info) {
        return true;
    }

    @Override
    public BigCannonBehavior cannonBehavior() {
        if (cannonBehavior == null) cannonBehavior = getBehaviour(BigCannonBehavior.TYPE);
        return cannonBehavior;
    }
}
