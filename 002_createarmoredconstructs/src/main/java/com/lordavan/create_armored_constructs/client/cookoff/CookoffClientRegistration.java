/*
 * Registers the cook-off client resources on the mod event bus. It loads the cook-off particle
 * shader and publishes it to `CookoffParticleRenderType.shader` once it is built, registers a
 * reload listener so `CookoffParticleProfiles` reloads with resource packs, and binds a sprite-set
 * provider to each of the five cook-off particle types. Four of those providers also save their
 * sprite set in a static field of `CookoffFlameParticle`, so code that builds particles directly
 * can reach the sprites without a provider.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CookoffClientRegistration {
    private CookoffClientRegistration() {}

    @SubscribeEvent public static void shaders(RegisterShadersEvent event) throws IOException {
        // The shader uses the particle vertex format, so it must match what the cook-off particle
        // render type writes; the field stays unset until this callback runs.
        event.registerShader(new ShaderInstance(event.getResourceProvider(), ResourceLocation.fromNamespaceAndPath("arcon", "cookoff_particle"), DefaultVertexFormat.PARTICLE), shader -> CookoffParticleRenderType.shader = shader);
    }
    @SubscribeEvent public static void reload(RegisterClientReloadListenersEvent event) {
        // The cast turns the method reference into a single-method reload listener that runs on
        // every client resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) CookoffParticleProfiles::reload);
    }
    @SubscribeEvent public static void particles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(CookoffRegistries.IMPACT_DUST.get(), ArmorImpactDustParticle.Provider::new);
        // The sprite set is saved in a static field before the provider is built, so it is set as
        // soon as particle sprites are registered; flame and fireball pass `true` to the provider,
        // while dust and smoke pass `false`.
        event.registerSpriteSet(CookoffRegistries.FLAME.get(), sprites -> { CookoffFlameParticle.flameSprites = sprites; return new CookoffParticle.Provider(sprites, true); });
        event.registerSpriteSet(CookoffRegistries.FIREBALL.get(), sprites -> { CookoffFlameParticle.fireballSprites = sprites; return new CookoffParticle.Provider(sprites, true); });
        event.registerSpriteSet(CookoffRegistries.DUST.get(), sprites -> { CookoffFlameParticle.dustSprites = sprites; return new CookoffParticle.Provider(sprites, false); });
        event.registerSpriteSet(CookoffRegistries.SMOKE.get(), sprites -> { CookoffFlameParticle.smokeSprites = sprites; return new CookoffParticle.Provider(sprites, false); });
    }
}
