/*
 * Connects the mod's client side to mod-bus lifecycle and registration events, with one static
 * handler per event and no shared state. Client setup initialises partial models and defers
 * aiming-screen initialisation to the render thread. It also attaches Create tooltips to two items
 * and to every hull armour block. The other handlers register renderers, hand hull tinting to
 * ArconHullColors, and add a resource reload listener. They also load two full-screen shaders, add
 * standalone models, and run connected-texture registration while models are baked.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.cannon.ArconCannonBlockEntities;
import com.lordavan.create_armored_constructs.cannon.ArconEntityTypes;
import com.lordavan.create_armored_constructs.client.aiming.AimingScreenTarget;
import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSectionManager;
import com.lordavan.create_armored_constructs.client.shader.ThermalShaderManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonProjectileRenderer;

/**
 * Client-side registration for ARCON. All listeners are {@code static}
 * {@code @SubscribeEvent}-annotated methods on a single final class.
 */
public final class ArconClientRegistration {

    /**
     * Never instantiated; every handler below is static and is reached without an instance.
     */
    private ArconClientRegistration() {}

    // =========================================================================
    // FMLClientSetupEvent – tooltips for block items
    // =========================================================================

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        ArconBlockPartials.init();
        // recordRenderCall runs the lambda on the render thread, where ensureInit may touch render
        // state. Client setup itself is dispatched off that thread, in parallel with other mods.
        RenderSystem.recordRenderCall(() -> AimingScreenTarget.get().ensureInit());

        // enqueueWork defers the registry writes to the main thread after the parallel setup
        // phase, so TooltipModifier.REGISTRY is not written from several setup threads at once.
        event.enqueueWork(() -> {
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.AIMING_MODULE_ITEM.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.AIMING_MODULE_ITEM.get(),
                            FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_ITEM.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_ITEM.get(),
                            FontHelper.Palette.STANDARD_CREATE));

            // Scans every block this mod registers. Only HullArmorBlock instances get a material
            // tooltip; all other blocks pass through untouched.
            CreateArmoredConstructs.BLOCKS.getEntries().forEach(holder -> {
                Block block = holder.get();
                if (block instanceof HullArmorBlock) {
                    Item item = block.asItem();
                    ResourceLocation rl = BuiltInRegistries.ITEM.getKey(item);
                    // A block item with no registry key is skipped. The return ends only this
                    // lambda call, so the forEach goes on to the next block.
                    if (rl == null) {
                        return;
                    }
                    String name = rl.getPath();
                    // The material comes from substrings of the registry path. The checks run in
                    // this order, the first match wins, and "rolled" is the fallback. For example,
                    // a path containing "nickel" gets nickel, and a path containing none of the
                    // five words stays "rolled".
                    String material = "rolled";
                    if      (name.contains("aluminum")) material = "aluminum";
                    else if (name.contains("titanium")) material = "titanium";
                    else if (name.contains("boron"))    material = "boron";
                    else if (name.contains("ceramic"))  material = "ceramic";
                    else if (name.contains("nickel"))   material = "nickel";

                    // Every colour variant of one material shares one description key, such as
                    // "arcon.material.ceramic", so the tooltip text exists once per material
                    // rather than once per block.
                    ItemDescription.useKey(item, "arcon.material." + material);
                    TooltipModifier.REGISTRY.register(item,
                            new ItemDescription.Modifier(item, FontHelper.Palette.STANDARD_CREATE));
                }
            });
        });
    }

    // =========================================================================
    // EntityRenderersEvent – block entity and entity renderers
    // =========================================================================

    @SubscribeEvent
    public static void registerBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                CreateArmoredConstructs.KONTAKT_1_PLATFORM_BE.get(),
                Kontakt1PlatformRenderer::new);
        event.registerBlockEntityRenderer(
                CreateArmoredConstructs.AIMING_MODULE_BE.get(),
                AimingModuleRenderer::new);
        event.registerBlockEntityRenderer(
                CreateArmoredConstructs.POWER_GENERATOR_BE.get(),
                PowerGeneratorRenderer::new);
        // The quick-firing breech block entity is drawn by the barrel section renderer, not by a
        // breech-specific one.
        event.registerBlockEntityRenderer(
                ArconCannonBlockEntities.ARCON_QUICKFIRING_BREECH.get(),
                ArconBarrelSectionBlockEntityRenderer::new);
        // The projectile entity reuses the Create Big Cannons projectile renderer instead of a
        // renderer of its own.
        event.registerEntityRenderer(
                ArconEntityTypes.BOPS_PROJECTILE.get(),
                BigCannonProjectileRenderer::new);
    }

    // =========================================================================
    // RegisterColorHandlersEvent – per-hull tinting
    // =========================================================================

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        ArconHullColors.registerBlockColors(event);
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        ArconHullColors.registerItemColors(event);
    }

    // =========================================================================
    // RegisterClientReloadListenersEvent
    // =========================================================================

    @SubscribeEvent
    public static void registerBannerReloadListener(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new SimulatedSectionManager.ReloadListener());
    }

    // =========================================================================
    // RegisterShaders
    // =========================================================================

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        // Each shader loads in its own try block, so a missing or broken resource for one still
        // lets the other register. A failure is only logged, and the setter callback for that
        // shader is never invoked.
        try {
            ShaderInstance s = new ShaderInstance(
                    event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("arcon", "aiming_blur"),
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            // The callback is how AimingBlurShader receives the instance that registerShader hands
            // back.
            event.registerShader(s, AimingBlurShader::setInstance);
        } catch (Exception e) {
            CreateArmoredConstructs.LOGGER.error("Failed to register arcon:aiming_blur shader", e);
        }

        try {
            ShaderInstance s = new ShaderInstance(
                    event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("arcon", "thermal_fullscreen"),
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            // Same pattern as above. The method reference evaluates ThermalShaderManager.get()
            // when this line runs, so the setter is bound to the singleton that exists at that
            // moment.
            event.registerShader(s, ThermalShaderManager.get()::setShaderInstance);
        } catch (Exception e) {
            CreateArmoredConstructs.LOGGER.error("Failed to register arcon:thermal_fullscreen shader", e);
        }
    }

    // =========================================================================
    // ModelEvent.RegisterAdditional – extra block models
    // =========================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // init also runs in onClientSetup. Calling it here as well, at highest priority, means it
        // has run before this event collects models, whichever of the two events fires first.
        ArconBlockPartials.init();

        // Kontakt 1 slot overlay models (8 slots x 5 colours)
        String[] colors = {"black", "desert", "forest", "green", "snow"};
        // Registers 8 × 5 = 40 standalone overlay models; for example, i = 3 with "desert" gives
        // arcon:block/kontakt_1_slot_3_desert. Standalone models are baked without a blockstate
        // and are found by this exact location, so these names must match the model files.
        for (int i = 1; i <= 8; i++) {
            for (String color : colors) {
                ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("arcon",
                        "block/kontakt_1_slot_" + i + "_" + color);
                event.register(ModelResourceLocation.standalone(loc));
            }
        }

        // Aiming module button models
        event.register(ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_03")));
        // Only buttons 03, 04 and 05 get standalone models here.
        event.register(ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_04")));
        event.register(ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_05")));
    }

    // =========================================================================
    // ModelEvent.ModifyBakingResult – connected texture registration
    // =========================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onModelBake(ModelEvent.ModifyBakingResult event) {
        // Highest priority makes connected-texture registration run before lower-priority
        // ModifyBakingResult listeners see the baked models.
        ArconCTRegistration.registerAll();
    }
}
