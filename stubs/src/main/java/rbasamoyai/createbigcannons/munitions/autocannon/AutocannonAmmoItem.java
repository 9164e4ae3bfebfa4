// Stand-in for CBC's AutocannonAmmoItem (not the real class): an item that fires as an autocannon projectile.
package rbasamoyai.createbigcannons.munitions.autocannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface AutocannonAmmoItem {
    /** The projectile entity type this stack fires, or null. */
    @Nullable
    EntityType<?> getEntityType(ItemStack stack);
}
