// Stand-in for Create's AllEntityTypes (not the real class): the seat entity type, registered as
// create:seat when first used.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class AllEntityTypes {
    public static final RegistryEntry<EntityType<?>, EntityType<SeatEntity>> SEAT = new RegistryEntry<>(
            BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "seat"),
            () -> EntityType.Builder.<SeatEntity>of(SeatEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.35f).noSave().build("create:seat"));
}
