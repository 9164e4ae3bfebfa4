// Stand-in for CBC Modern Warfare's entity types (not the real class): created and registered on first use.
package riftyboi.cbcmodernwarfare.index;

import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell.HEAPBurst;
import riftyboi.cbcmodernwarfare.munitions.big_cannon.heap_shell.HEAPShellProjectile;
import riftyboi.cbcmodernwarfare.munitions.medium_cannon.heap.HEAPMediumcannonProjectile;

public final class CBCMWEntityTypes {
    public static final RegistryEntry<EntityType<?>, EntityType<HEAPBurst>> HEAP_BURST = new RegistryEntry<>(BuiltInRegistries.ENTITY_TYPE,
        id("heap_burst"), () -> EntityType.Builder.<HEAPBurst>of(HEAPBurst::new, MobCategory.MISC).sized(0.25f, 0.25f).build(id("heap_burst").toString()));
    public static final RegistryEntry<EntityType<?>, EntityType<HEAPShellProjectile>> HEAP_SHELL = new RegistryEntry<>(BuiltInRegistries.ENTITY_TYPE,
        id("heap_shell"), () -> EntityType.Builder.<HEAPShellProjectile>of(HEAPShellProjectile::new, MobCategory.MISC).sized(0.8f, 0.8f).build(id("heap_shell").toString()));
    public static final RegistryEntry<EntityType<?>, EntityType<HEAPMediumcannonProjectile>> HEAP_MEDIUMCANNON = new RegistryEntry<>(BuiltInRegistries.ENTITY_TYPE,
        id("heap_mediumcannon"), () -> EntityType.Builder.<HEAPMediumcannonProjectile>of(HEAPMediumcannonProjectile::new, MobCategory.MISC).sized(0.3f, 0.3f).build(id("heap_mediumcannon").toString()));

    private CBCMWEntityTypes() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("cbcmodernwarfare", path);
    }
}
