/*
 * Keeps a registry of per-entity-type adapters that turn a projectile into a ThreatProfile and may
 * apply the residual back to it. Each static method looks up the adapter by entity type id. When
 * none is registered it gives a neutral answer: the given descriptor, an empty Optional, or false.
 * The registry is a concurrent map, so registration and lookups may run on different threads.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class ProjectileThreatAdapters {
    private static final Map<ResourceLocation, Adapter> ADAPTERS = new ConcurrentHashMap<>();

    private ProjectileThreatAdapters() {}

    public interface Adapter {
        default ProjectileDescriptor descriptor(Entity projectile, ProjectileDescriptor fallback) {
            return fallback;
        }

        Optional<ThreatProfile> describe(
                Entity projectile,
                ProjectileDescriptor descriptor,
                double fallbackPenetration,
                double fallbackIncidence
        );

        default boolean applyResidual(
                Entity projectile,
                ThreatProfile incoming,
                ImpactResolution resolution
        ) {
            return false;
        }
    }

    public static void register(ResourceLocation entityType, Adapter adapter) {
        // putIfAbsent makes the duplicate check atomic, so the first registration wins and a
        // second one for the same id throws; a null adapter is rejected before anything is stored.
        if (ADAPTERS.putIfAbsent(entityType, Objects.requireNonNull(adapter)) != null) {
            throw new IllegalArgumentException("Duplicate ERA adapter for " + entityType);
        }
    }

    public static Optional<ThreatProfile> describe(
            Entity projectile,
            ProjectileDescriptor descriptor,
            double fallbackPenetration,
            double fallbackIncidence
    ) {
        // The lookup uses descriptor.entity(), so a descriptor that descriptor() refined to a
        // different entity id is routed to that id's adapter.
        Adapter adapter = ADAPTERS.get(descriptor.entity());
        return adapter == null
                ? Optional.empty()
                : adapter.describe(projectile, descriptor, fallbackPenetration, fallbackIncidence);
    }

    public static ProjectileDescriptor descriptor(Entity projectile, ProjectileDescriptor fallback) {
        Adapter adapter = ADAPTERS.get(fallback.entity());
        // requireNonNull turns a null descriptor from an adapter into an immediate exception
        // instead of a later failure.
        return adapter == null ? fallback : Objects.requireNonNull(adapter.descriptor(projectile, fallback));
    }

    public static boolean applyResidual(
            Entity projectile,
            ResourceLocation entityType,
            ThreatProfile incoming,
            ImpactResolution resolution
    ) {
        Adapter adapter = ADAPTERS.get(entityType);
        // Without a registered adapter this reports false, the same answer the default
        // applyResidual gives.
        return adapter != null && adapter.applyResidual(projectile, incoming, resolution);
    }
}
