// Stand-in for CBC Modern Warfare's MediumcannonRoundItem (not the real class): a round that fires one entity type.
package riftyboi.cbcmodernwarfare.munitions.medium_cannon;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class MediumcannonRoundItem extends Item implements MediumcannonAmmoItem {
    @Nullable
    private final Supplier<? extends EntityType<?>> entityType;

    public MediumcannonRoundItem(Properties properties, @Nullable Supplier<? extends EntityType<?>> entityType) {
        super(properties);
        this.entityType = entityType;
    }

    @Override
    @Nullable
    public EntityType<?> getEntityType(ItemStack stack) {
        return entityType == null ? null : entityType.get();
    }
}
