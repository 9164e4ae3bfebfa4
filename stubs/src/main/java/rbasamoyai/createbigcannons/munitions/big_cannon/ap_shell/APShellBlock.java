// Stand-in for CBC's APShellBlock (not the real class).
package rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import rbasamoyai.createbigcannons.index.CBCBlockEntities;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock;

public class APShellBlock extends FuzedProjectileBlock<APShellProjectile> {
    public APShellBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends FuzedBlockEntity> getBlockEntityType() {
        return CBCBlockEntities.FUZED_BLOCK.get();
    }

    @Override
    public EntityType<? extends APShellProjectile> getAssociatedEntityType() {
        return CBCEntityTypes.AP_SHELL.get();
    }
}
