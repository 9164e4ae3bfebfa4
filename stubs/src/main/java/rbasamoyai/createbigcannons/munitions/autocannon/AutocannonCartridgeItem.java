// Stand-in for CBC's AutocannonCartridgeItem (not the real class): a cartridge that may hold a round.
package rbasamoyai.createbigcannons.munitions.autocannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.index.CBCDataComponents;

public class AutocannonCartridgeItem extends Item implements AutocannonAmmoItem {
    public AutocannonCartridgeItem(Properties properties) {
        super(properties);
    }

    public static boolean hasProjectile(ItemStack stack) {
        return !getProjectileStack(stack).isEmpty();
    }

    /** The round in the cartridge (empty when none). */
    public static ItemStack getProjectileStack(ItemStack stack) {
        ItemStack round = stack.get(CBCDataComponents.CARTRIDGE_PROJECTILE);
        return round == null ? ItemStack.EMPTY : round;
    }

    public static void setProjectileStack(ItemStack cartridge, ItemStack round) {
        if (round == null || round.isEmpty()) cartridge.remove(CBCDataComponents.CARTRIDGE_PROJECTILE);
        else cartridge.set(CBCDataComponents.CARTRIDGE_PROJECTILE, round.copyWithCount(1));
    }

    @Override
    @Nullable
    public EntityType<?> getEntityType(ItemStack stack) {
        ItemStack round = getProjectileStack(stack);
        return round.getItem() instanceof AutocannonAmmoItem ammo && !(ammo instanceof AutocannonCartridgeItem)
            ? ammo.getEntityType(round) : null;
    }
}
