/*
 * Captures every tag map that TagLoader produces, together with the registry directory it was
 * loaded from, and passes them to MaterialCompatibility. Material tags can then be read before the
 * tags are bound to registries.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.compat.materials.MaterialCompatibility;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TagLoader.class)
public abstract class MaterialTagBlueprintMixin
{
    /**
     * The resource folder this loader reads, which is one per registry type. It lets the capture
     * tell item tags from block tags and the like.
     */
    @Shadow
    @Final
    private String directory;

    @Inject(method = "load", at = @At("RETURN"))
    private void arcon$materialTagDefinitions(
        ResourceManager manager,
        CallbackInfoReturnable<Map<ResourceLocation, List<TagLoader.EntryWithSource>>> ci)
    {
        // The raw Map cast bridges the generic return type to the type captureTagBlueprint
        // accepts. The map passed is the loader's actual result.
        MaterialCompatibility.captureTagBlueprint(directory, (Map) ci.getReturnValue());
    }
}
