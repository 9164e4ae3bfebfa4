// Stand-in for CBC Modern Warfare's MediumcannonCartridgeItem (not the real class): a cartridge that may hold a round.
package riftyboi.cbcmodernwarfare.munitions.medium_cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import rbasamoyai.createbigcannons.index.CBCDataComponents;

public class MediumcannonCartridgeItem extends Item implements MediumcannonAmmoItem {
    public MediumcannonCartridgeItem(Properties properties) {
        super(properties);
    }

    public static boolean hasProjectile(ItemStack stack) {
        return !getProjectileStack(stack).isEmpty();
    }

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
        return round.getItem() instanceof MediumcannonAmmoItem ammo && !(ammo instanceof MediumcannonCartridgeItem)
            ? ammo.getEntityType(round) : null;
    }
}
