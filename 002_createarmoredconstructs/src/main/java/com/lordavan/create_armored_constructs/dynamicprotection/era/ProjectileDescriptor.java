/*
 * Identifies a projectile by its entity, item and block ids plus tag and trait sets;
 * ProjectileThreatAdapters picks an adapter by its entity id.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record ProjectileDescriptor(
        ResourceLocation entity,
        ResourceLocation item,
        ResourceLocation block,
        Set<ResourceLocation> entityTags,
        Set<ResourceLocation> itemTags,
        Set<ResourceLocation> blockTags,
        Set<ResourceLocation> traits
) {
    public ProjectileDescriptor {
        // Set.copyOf stores unmodifiable copies and throws on null sets or elements.
        entityTags = Set.copyOf(entityTags);
        itemTags = Set.copyOf(itemTags);
        blockTags = Set.copyOf(blockTags);
        traits = Set.copyOf(traits);
    }
}
