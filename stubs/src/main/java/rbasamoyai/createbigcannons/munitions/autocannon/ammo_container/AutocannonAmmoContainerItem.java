// Stand-in for CBC's AutocannonAmmoContainerItem (not the real class): an ammo box item with main and tracer ammo.
package rbasamoyai.createbigcannons.munitions.autocannon.ammo_container;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import rbasamoyai.createbigcannons.index.CBCDataComponents;

public class AutocannonAmmoContainerItem extends BlockItem {
    private final boolean creative;

    public AutocannonAmmoContainerItem(Block block, Properties properties) {
        this(block, properties, false);
    }

    public AutocannonAmmoContainerItem(Block block, Properties properties, boolean creative) {
        super(block, properties);
        this.creative = creative;
    }

    public boolean isCreative() {
        return creative;
    }

    public static ItemStack getMainAmmoStack(ItemStack container) {
        ItemStack stack = container.get(CBCDataComponents.AMMO_CONTAINER_MAIN);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    public static ItemStack getTracerAmmoStack(ItemStack container) {
        ItemStack stack = container.get(CBCDataComponents.AMMO_CONTAINER_TRACER);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    public static void setMainAmmoStack(ItemStack container, ItemStack ammo) {
        if (ammo == null || ammo.isEmpty()) container.remove(CBCDataComponents.AMMO_CONTAINER_MAIN);
        else container.set(CBCDataComponents.AMMO_CONTAINER_MAIN, ammo.copy());
    }

    public static void setTracerAmmoStack(ItemStack container, ItemStack ammo) {
        if (ammo == null || ammo.isEmpty()) container.remove(CBCDataComponents.AMMO_CONTAINER_TRACER);
        else container.set(CBCDataComponents.AMMO_CONTAINER_TRACER, ammo.copy());
    }

    /** Rounds in the box: main plus tracer counts. */
    public static int getTotalAmmoCount(ItemStack container) {
        return getMainAmmoStack(container).getCount() + getTracerAmmoStack(container).getCount();
    }
}
