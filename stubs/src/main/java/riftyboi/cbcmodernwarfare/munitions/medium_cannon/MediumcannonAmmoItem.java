// Stand-in for CBC Modern Warfare's MediumcannonAmmoItem (not the real class).
package riftyboi.cbcmodernwarfare.munitions.medium_cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface MediumcannonAmmoItem {
    @Nullable
    EntityType<?> getEntityType(ItemStack stack);
}
