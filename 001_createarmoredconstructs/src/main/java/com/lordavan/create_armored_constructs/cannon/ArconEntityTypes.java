/*
 * Registers the BOPS projectile entity type through a deferred register under the arcon namespace.
 * A separate later call then links that type to the shared shell projectile properties handler.
 */
package com.lordavan.create_armored_constructs.cannon;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

public class ArconEntityTypes {
    /**
     * Entries added here are only created once this register is attached to the mod event bus.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "arcon");

    /**
     * Sets a 0.8 by 0.8 hitbox that ignores fire, sends position updates every tick with velocity
     * updates turned off, and lets clients track it within 16 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArconBopsProjectile>> BOPS_PROJECTILE =
        ENTITY_TYPES.register("bops_projectile",
            () -> EntityType.Builder.<ArconBopsProjectile>of(ArconBopsProjectile::new, MobCategory.MISC)
                .sized(0.8f, 0.8f)
                .fireImmune()
                .updateInterval(1)
                .setShouldReceiveVelocityUpdates(false)
                .clientTrackingRange(16)
                .build(ResourceLocation.fromNamespaceAndPath("arcon", "bops_projectile").toString()));

    /**
     * Registers the BOPS projectile EntityType with CBC's shared
     * COMMON_SHELL_BIG_CANNON_PROJECTILE properties handler.
     */
    public static void registerMunitionHandlers() {
        // BOPS_PROJECTILE.get() needs the entity type to be registered already, so this must run
        // after registration.
        MunitionPropertiesHandler.registerProjectileHandler(
            BOPS_PROJECTILE.get(),
            CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE);
    }
}
