// Stand-in for CBC's FuzedProjectileBlockItem (not the real class).
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class FuzedProjectileBlockItem extends BlockItem {
    public FuzedProjectileBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
