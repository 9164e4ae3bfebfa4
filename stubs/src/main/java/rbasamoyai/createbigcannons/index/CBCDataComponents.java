// Stand-in for CBC's data components (not the real class): the item data the ammo items keep.
package rbasamoyai.createbigcannons.index;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class CBCDataComponents {
    /** The round inside a cartridge. */
    public static final DataComponentType<ItemStack> CARTRIDGE_PROJECTILE = DataComponentType.<ItemStack>builder().build();
    /** Main and tracer ammo inside an ammo container item. */
    public static final DataComponentType<ItemStack> AMMO_CONTAINER_MAIN = DataComponentType.<ItemStack>builder().build();
    public static final DataComponentType<ItemStack> AMMO_CONTAINER_TRACER = DataComponentType.<ItemStack>builder().build();

    private CBCDataComponents() {
    }
}
