// Stand-in for CBC's BigCannonPropellantBlock (not the real class): a munition block that adds charge power.
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonMunitionBlock;

public interface BigCannonPropellantBlock extends BigCannonMunitionBlock {
    /** Charge power of the propellant as an item stack. */
    float getChargePower(ItemStack stack);

    default float getChargePower(StructureBlockInfo info) {
        return info == null ? 0f : getChargePower(new ItemStack(info.state().getBlock()));
    }
}
