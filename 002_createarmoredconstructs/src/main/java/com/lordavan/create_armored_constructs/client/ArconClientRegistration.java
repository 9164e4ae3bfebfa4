/*
 * Connects the mod's client side to NeoForge mod-bus events: creative tab filling, client setup,
 * block entity renderers, colour handlers, a resource reload listener, core shaders, extra standalone models,
 * baked-model hooks and item client extensions. The class keeps no state, so each static handler
 * stands alone, and the order between them comes from the event bus and the priorities given.
 * Client setup does the partial init and visualizer registration straight away. It defers the
 * tooltip, item-property and render-layer work into enqueueWork. The partial init calls appear in
 * both client setup and additional-model registration, so whichever of those events fires first
 * triggers them.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.block.HullArmorBlock;
import com.lordavan.create_armored_constructs.cannon.ArconCannonBlockEntities;
import com.lordavan.create_armored_constructs.cannon.ArconEntityTypes;
import com.lordavan.create_armored_constructs.client.aiming.AimingScreenTarget;
import com.lordavan.create_armored_constructs.client.armor.CvcHelmetModel;
import com.lordavan.create_armored_constructs.client.banner.ArconCreativeTabItems;
import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSectionManager;
import com.lordavan.create_armored_constructs.client.ponder.ArconPonderPlugin;
import com.lordavan.create_armored_constructs.client.shader.ThermalShaderManager;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionBEWLR;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionBlockEntityRenderer;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionPartials;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionTooltipModifier;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionVisual;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;
import com.simibubi.create.foundation.item.render.SimpleCustomRenderer;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.createmod.catnip.config.ui.BaseConfigScreen;
import net.createmod.catnip.lang.FontHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorInspectionToolItem;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonProjectileRenderer;

/**
 * Client-only registration methods bound to events on the mod event bus.
 */
public final class ArconClientRegistration {

    /**
     * The private constructor blocks instances, because only the static handlers are used.
     */
    private ArconClientRegistration() {}

    /**
     * Populate our creative tab. Runs at the highest priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void creativeContents(final BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab is filled and every other tab passes through untouched;
        // event::accept hands each item to that tab.
        if (event.getTab() == CreateArmoredConstructs.ARCON_TAB.get()) {
            ArconCreativeTabItems.populateReal(event::accept);
        }
    }

    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // This listener goes on the game bus, not the mod bus, so
        // ArconCreativeTabItems.tagsUpdated hears tag updates during play.
        NeoForge.EVENT_BUS.addListener(ArconCreativeTabItems::tagsUpdated);

        // The mod list's config button opens Catnip's config menu for the arcon specs, whose
        // entries the config screen mixins label and give the id-list editor.
        ModList.get().getModContainerById(CreateArmoredConstructs.MODID).ifPresent(container -> container.registerExtensionPoint(
                IConfigScreenFactory.class, (mod, parent) -> new BaseConfigScreen(parent, mod.getModId())));

        // Build the ArmorThermalSprites singleton eagerly during client setup.
        ArmorThermalSprites.init();

        // The same three init calls run again in registerAdditionalModels.
        ArconBlockPartials.init();
        StructuralSteelPipePartials.init();
        DynamicProtectionPartials.init();

        // The predicate always returns true, so the seat is drawn only by its Flywheel visual and
        // never by the vanilla path.
        SimpleBlockEntityVisualizer
                .builder(CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT_BE.get())
                .factory(StructuralSteelSeatVisual::new)
                .skipVanillaRender(be -> true)
                .apply();
        // Vanilla rendering is skipped only where DynamicProtectionPartials.supports accepts the
        // block entity; otherwise the DynamicProtectionBlockEntityRenderer registered below still
        // draws it.
        SimpleBlockEntityVisualizer
                .builder(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_BE.get())
                .factory(DynamicProtectionVisual::new)
                .skipVanillaRender(DynamicProtectionPartials::supports)
                .apply();

        // Adds the mod's Ponder scenes to the shared Ponder index.
        PonderIndex.addPlugin(new ArconPonderPlugin());
        RenderSystem.recordRenderCall(() -> AimingScreenTarget.get().ensureInit());

        // Register tooltip modifiers after all items are registered.
        event.enqueueWork(() -> {
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.AIMING_MODULE_ITEM.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.AIMING_MODULE_ITEM.get(),
                            FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_ITEM.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.OPTICAL_OBSERVATION_UNIT_ITEM.get(),
                            FontHelper.Palette.STANDARD_CREATE));
            // Every plain description modifier below uses Create's standard palette and is keyed
            // by the same item it describes.
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.BLOWOUT_PANEL_ITEM.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.BLOWOUT_PANEL_ITEM.get(), FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.BRANDED_TAG.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.BRANDED_TAG.get(), FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get(), FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(ArconPaintedContent.SPRUCE_DYE.get(),
                    new ItemDescription.Modifier(ArconPaintedContent.SPRUCE_DYE.get(), FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(ArconPaintedContent.DESERT_DYE.get(),
                    new ItemDescription.Modifier(ArconPaintedContent.DESERT_DYE.get(), FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(ArconPaintedContent.SAGE_DYE.get(),
                    new ItemDescription.Modifier(ArconPaintedContent.SAGE_DYE.get(), FontHelper.Palette.STANDARD_CREATE));
            TooltipModifier.REGISTRY.register(ArconPaintedContent.SWAMP_DYE.get(),
                    new ItemDescription.Modifier(ArconPaintedContent.SWAMP_DYE.get(), FontHelper.Palette.STANDARD_CREATE));
            // Sneaking while wearing the CVC helmet counts as holding the armor inspection tool.
            BlockArmorInspectionToolItem.addIsHoldingPredicate(p -> p.isShiftKeyDown() && p.getItemBySlot(EquipmentSlot.HEAD).is(CreateArmoredConstructs.CVC_HELMET.get()));
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.CVC_HELMET.get(),
                    new ItemDescription.Modifier(CreateArmoredConstructs.CVC_HELMET.get(), FontHelper.Palette.STANDARD_CREATE));

            // Item property exposing the selected armor variant for hull armor block items.
            BuiltInRegistries.BLOCK.forEach(block -> {
                // The registry key is needed to check the namespace of each block.
                var key = BuiltInRegistries.BLOCK.getKey(block);
                // Only HullArmorBlock instances under the "arcon" namespace get the property, so
                // hull armor blocks from other namespaces are skipped.
                if (block instanceof HullArmorBlock && "arcon".equals(key.getNamespace())) {
                    // Item model overrides can switch on "arcon:armor_variant", whose value is
                    // whatever ArmorVariantSelection.get returns for the stack being rendered.
                    // call is overridden as well, because its default clamps to 0..1 and would
                    // read variants 2 and 3 as 1.
                    ItemProperties.register(block.asItem(),
                            ResourceLocation.fromNamespaceAndPath("arcon", "armor_variant"),
                            new ClampedItemPropertyFunction() {
                                @Override public float call(ItemStack stack, ClientLevel world, LivingEntity entity, int seed) { return unclampedCall(stack, world, entity, seed); }
                                @Override public float unclampedCall(ItemStack stack, ClientLevel world, LivingEntity entity, int seed) { return ArmorVariantSelection.get(stack); }
                            });
                }
            });

            // Glass fluid pipe uses a cutout render type for transparent rendering.
            ItemBlockRenderTypes.setRenderLayer(CreateArmoredConstructs.STRUCTURAL_STEEL_GLASS_FLUID_PIPE.get(), RenderType.cutoutMipped());

            // Dynamic protection element/profile tooltips.
            var dynamicProtectionTooltip = new DynamicProtectionTooltipModifier();
            // A single DynamicProtectionTooltipModifier instance is shared by every element and
            // profile item, painted ones included.
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW.get(), dynamicProtectionTooltip);
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_1.get(), dynamicProtectionTooltip);
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.DYNAMIC_PROTECTION_KONTAKT_5.get(), dynamicProtectionTooltip);
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.DYNAMIC_PROTECTION_RELIKT.get(), dynamicProtectionTooltip);
            TooltipModifier.REGISTRY.register(CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_2.get(), dynamicProtectionTooltip);
            // Painted element variants.
            ArconPaintedContent.SPECIAL_ELEMENTS.values().forEach(perCamo ->
                    perCamo.values().forEach(reg ->
                            TooltipModifier.REGISTRY.register(reg.get(), dynamicProtectionTooltip)));
            // Each map is keyed per camo and holds per-item registrations, so every painted
            // variant of every element gets the shared tooltip.
            ArconPaintedContent.ELEMENTS.values().forEach(perCamo ->
                    perCamo.values().forEach(reg ->
                            TooltipModifier.REGISTRY.register(reg.get(), dynamicProtectionTooltip)));

            // Hull armor block items -> material description and thermal tooltip
            CreateArmoredConstructs.BLOCKS.getEntries().forEach(reg -> {
                // Walking the mod's own BLOCKS register means no namespace check is needed here,
                // unlike the item-property loop above.
                Block block = reg.get();
                if (block instanceof HullArmorBlock) {
                    Item item = block.asItem();
                    ResourceLocation rl = BuiltInRegistries.ITEM.getKey(item);
                    // Guards against a missing item key, in which case the block gets neither a
                    // description nor a thermal tooltip.
                    if (rl != null) {
                        String name = rl.getPath();
                        // The material is the first substring that matches, tested in this order,
                        // and "rolled" is the default; "titanium_aluminum_plate" becomes
                        // "aluminum" and "boron_ceramic_hull" becomes "boron".
                        String material = "rolled";
                        if (name.contains("aluminum")) material = "aluminum";
                        else if (name.contains("titanium")) material = "titanium";
                        else if (name.contains("boron")) material = "boron";
                        else if (name.contains("ceramic")) material = "ceramic";
                        else if (name.contains("nickel")) material = "nickel";
                        // Blocks with the same material share one description key of the form
                        // "arcon.material.<material>", while each item gets its own thermal
                        // tooltip instance.
                        ItemDescription.useKey(item, "arcon.material." + material);
                        TooltipModifier.REGISTRY.register(item, new ArmorThermalTooltipModifier(item));
                    }
                }
            });
        });
    }

    /**
     * Maps the block entity types to their renderer constructors, and the BOPS projectile to its
     * entity renderer; the platform renderer works alongside the Flywheel visual set up in client
     * setup.
     */
    @SubscribeEvent
    public static void registerBlockEntityRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(CreateArmoredConstructs.STRUCTURAL_STEEL_SEAT_BE.get(), StructuralSteelSeatRenderer::new);
        event.registerBlockEntityRenderer(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_BE.get(), DynamicProtectionBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(CreateArmoredConstructs.FURNACE_MULTIBLOCK_BE.get(), FurnaceMultiblockBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                CreateArmoredConstructs.KONTAKT_1_PLATFORM_BE.get(),
                Kontakt1PlatformRenderer::new);
        event.registerBlockEntityRenderer(
                CreateArmoredConstructs.AIMING_MODULE_BE.get(),
                AimingModuleRenderer::new);
        event.registerBlockEntityRenderer(
                CreateArmoredConstructs.POWER_GENERATOR_BE.get(),
                PowerGeneratorRenderer::new);
        event.registerBlockEntityRenderer(
                ArconCannonBlockEntities.ARCON_QUICKFIRING_BREECH.get(),
                ArconBarrelSectionBlockEntityRenderer::new);
        event.registerEntityRenderer(
                ArconEntityTypes.BOPS_PROJECTILE.get(),
                BigCannonProjectileRenderer::new);
    }

    /**
     * Blowout panels borrow Create's copycat colour wrapper, and hull colours are delegated to
     * ArconHullColors.
     */
    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Blowout panels use Create's copycat colour wrapper.
        event.register(CopycatBlock.wrappedColor(), CreateArmoredConstructs.BLOWOUT_PANEL.get());
        ArconHullColors.registerBlockColors(event);
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        ArconHullColors.registerItemColors(event);
    }

    @SubscribeEvent
    public static void registerBannerReloadListener(RegisterClientReloadListenersEvent event) {
        // Registering here lets the simulated banner sections reload each time client resources
        // reload.
        event.registerReloadListener(new SimulatedSectionManager.ReloadListener());
    }

    /**
     * Part 001's core shaders: the aiming blur and the thermal vision full-screen pass.
     */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            ShaderInstance s = new ShaderInstance(
                    event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("arcon", "aiming_blur"),
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            event.registerShader(s, AimingBlurShader::setInstance);
        } catch (Exception e) {
            CreateArmoredConstructs.LOGGER.error("Failed to register arcon:aiming_blur shader", e);
        }

        try {
            ShaderInstance s = new ShaderInstance(
                    event.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("arcon", "thermal_fullscreen"),
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            event.registerShader(s, ThermalShaderManager.get()::setShaderInstance);
        } catch (Exception e) {
            CreateArmoredConstructs.LOGGER.error("Failed to register arcon:thermal_fullscreen shader", e);
        }
    }

    /**
     * Runs at the highest priority, so the partials are initialised and their models registered
     * before other handlers of this event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void registerAdditionalModels(final ModelEvent.RegisterAdditional event) {
        ArconBlockPartials.init();
        StructuralSteelPipePartials.init();
        DynamicProtectionPartials.init();
        registerDynamicProtectionProfileSlotModels(event);
        DynamicProtectionPartials.registerCompactBaseModels(event);
        // These standalone models are tied to no block state; registering them lets them be baked
        // and then fetched by their location at render time.
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_door")));
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_door_static")));
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_door_left")));
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_door_right")));
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/industrial_furnace_fire")));
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/structural_steel_seat_adjustable")));
        event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", "block/structural_steel_seat_adjustable_preview")));
        // Of the 6×6×6 = 216 index triples, the ones where rx and rz are both 3 or more are
        // skipped, which is 9 pairs × 6 ry = 54, leaving 162 casing models.
        for (int rx = 0; rx < 6; rx++) {
            for (int ry = 0; ry < 6; ry++) {
                for (int rz = 0; rz < 6; rz++) {
                    // Each index is bucketed as 0→1, 1–2→2 and 3–5→3; for example rx=3, rz=4 gives
                    // sx=3, sz=3, min 3 and a skip, while rx=2, rz=5 gives min 2 and a
                    // registration.
                    int sx = rx == 0 ? 1 : rx <= 2 ? 2 : 3;
                    int sz = rz == 0 ? 1 : rz <= 2 ? 2 : 3;
                    if (Math.min(sx, sz) > 2) continue;
                    event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon",
                            "block/furnace_casing_" + rx + "_" + ry + "_" + rz)));
                }
            }
        }
        // Exact-size OBJ casing models.
        for (String variant : new String[] { "1_1_2", "2_1_2", "2_1_3", "1_2_2", "2_2_2", "2_2_3",
                "1_3_2", "2_3_2", "2_3_3", "1_3_1", "1_2_1" }) {
            // Only the eleven listed exact sizes get OBJ casing models.
            event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon",
                    "block/furnace_casing_obj_" + variant)));
        }
        // Registers the snow slot models numbered 1 through 8, for example
        // "dynamic_protection_slot_3_snow".
        for (int i = 1; i <= 8; i++) {
            event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon",
                    "block/dynamic_protection_slot_" + i + "_snow")));
        }

        // Kontakt 1 slot overlay models (8 slots x 5 colours)
        String[] colors = {"black", "desert", "forest", "green", "snow"};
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
        event.register(ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_04")));
        event.register(ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("arcon", "block/aiming_module/button_05")));
    }

    /**
     * At HIGHEST priority this runs before wrapFillablePeriscopeModels on the same baking event,
     * so the CT registrations happen before item models are wrapped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onModelBake(ModelEvent.ModifyBakingResult event) {
        ArconCTRegistration.registerAll();
    }

    /**
     * Wraps baked item models via {@link ArmorThermalItemModels}. Runs at LOWEST priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void wrapFillablePeriscopeModels(ModelEvent.ModifyBakingResult event) {
        // At LOWEST priority the wrapper sees the baking result after all higher-priority handlers
        // have changed it.
        ArmorThermalItemModels.wrap(event);
    }

    @SubscribeEvent
    public static void registerClientExtensions(final RegisterClientExtensionsEvent event) {
        // A new CvcHelmetModel is built around the original humanoid model on every call, for any
        // entity or slot that asks for the helmet's model.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                return new CvcHelmetModel(original);
            }
        }, CreateArmoredConstructs.CVC_HELMET.get());
        // BEWLR-backed renderer for the platform item.
        event.registerItem(
                SimpleCustomRenderer.create(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_ITEM.get(), new DynamicProtectionBEWLR()),
                CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_ITEM.get());
    }

    /**
     * Registers twelve profile slot models, plus painted and unpainted companions for the four
     * ARAT-2 slots, for 20 in all; "dynamic_protection_arat_2_slot_3" also adds
     * "..._slot_3_painted" and "..._slot_3_unpainted".
     */
    private static void registerDynamicProtectionProfileSlotModels(ModelEvent.RegisterAdditional event) {
        for (String profileSlot : new String[] {
                "dynamic_protection_arat_1_slot_1", "dynamic_protection_arat_1_slot_2", "dynamic_protection_arat_1_slot_3", "dynamic_protection_arat_1_slot_4",
                "dynamic_protection_kontakt_5_slot_1", "dynamic_protection_kontakt_5_slot_2",
                "dynamic_protection_relikt_slot_1", "dynamic_protection_relikt_slot_2",
                "dynamic_protection_arat_2_slot_1", "dynamic_protection_arat_2_slot_2", "dynamic_protection_arat_2_slot_3", "dynamic_protection_arat_2_slot_4"
        }) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("arcon", "block/" + profileSlot);
            event.register(ModelResourceLocation.standalone(id));
            // The "arat_2_" prefix leaves the ARAT-1 slots out, because their names carry
            // "arat_1_" instead.
            if (profileSlot.startsWith("dynamic_protection_arat_2_")) {
                event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_painted")));
                event.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_unpainted")));
            }
        }
    }

}
