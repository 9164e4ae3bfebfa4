/*
 * Swaps the baked models of this mod's blocks through Create's model swapper, giving each block a
 * wrapper model. The blowout panel's wrapper depends on whether Copycats is installed. The furnace
 * gets a casing wrapper, and both steel pipes get attachment models with ambient occlusion. Every
 * hull block gets a connected-texture model whose sprite shifts are looked up by material and
 * color name. The sprite shift classes must be set up before any of those lookups happen.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.compat.CopycatsBlowoutPanelModel;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;
import com.simibubi.create.CreateClient;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.render.CustomBlockModels;

import net.createmod.catnip.registry.RegisteredObjectsHelper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Client-side CT (Connected Texture) model registration.
 * Hull models use BoronArmorCTBehaviour with a primary and a second-variant sprite shift.
 */
public final class ArconCTRegistration {

    private ArconCTRegistration() {}

    /**
     * The two init() calls come first so the sprite shift entries exist before register() looks
     * them up.
     */
    public static void registerAll() {
        ArconSpriteShifts.init();
        ArmorThermalSprites.init();

        CustomBlockModels customModels = CreateClient.MODEL_SWAPPER.getCustomBlockModels();

        // The Copycats check sits inside the lambda, so it runs each time the wrapper is applied,
        // not when it is registered.
        customModels.register(
                RegisteredObjectsHelper.getKeyOrThrow((Block) CreateArmoredConstructs.BLOWOUT_PANEL.get()),
                (BakedModel model) -> ModList.get().isLoaded("copycats")
                        ? CopycatsBlowoutPanelModel.create(model)
                        : new BlowoutPanelModel(model));
        // The constructor reference wraps the original baked model.
        customModels.register(
                RegisteredObjectsHelper.getKeyOrThrow((Block) CreateArmoredConstructs.FURNACE_MULTIBLOCK.get()),
                FurnaceCasingModel::new);
        // Structural steel pipes get attachment models with ambient occlusion.
        customModels.register(
                RegisteredObjectsHelper.getKeyOrThrow((Block) CreateArmoredConstructs.STRUCTURAL_STEEL_FLUID_PIPE.get()),
                model -> StructuralSteelPipeAttachmentModel.withAO(model));
        // The glass pipe uses the same ambient-occlusion attachment wrapper as the plain pipe.
        customModels.register(
                RegisteredObjectsHelper.getKeyOrThrow((Block) CreateArmoredConstructs.STRUCTURAL_STEEL_GLASS_FLUID_PIPE.get()),
                model -> StructuralSteelPipeAttachmentModel.withAO(model));

        // Special hull variants
        register(customModels, CreateArmoredConstructs.HULL_BORON_SNOW, "boron", "snow");
        // Arguments go material first and color second, matching the order ArconSpriteShifts.get
        // takes.
        register(customModels, CreateArmoredConstructs.HULL_CERAMIC_SNOW, "ceramic", "snow");
        register(customModels, CreateArmoredConstructs.HULL_NICKEL_SNOW, "nickel", "snow");
        register(customModels, CreateArmoredConstructs.HULL_ROLLED_SNOW, "rolled", "snow");
        register(customModels, CreateArmoredConstructs.HULL_ALUMINUM_INSIGNIA_WHITE, "aluminum", "insignia_white");
        register(customModels, CreateArmoredConstructs.HULL_TITANIUM_INSIGNIA_WHITE, "titanium", "insignia_white");

        // All other special hull color/material combinations
        ArconPaintedContent.SPECIAL_HULL.forEach((color, materialMap) -> {
            // SPECIAL_HULL is keyed by color string, then by material, and each entry holds a
            // block.
            materialMap.forEach((material, block) -> {
                register(customModels, block, material, color);
            });
        });

        // Standard painted hull colors and materials
        ArconPaintedContent.HULL.forEach((color, materialMap) -> {
            materialMap.forEach((material, block) -> {
                // HULL's color keys are objects, so getName() supplies the color string used for
                // the sprite lookup.
                register(customModels, block, material, color.getName());
            });
        });
    }

    /**
     * Calls .get() on the deferred block at once, so it must run after block registration has
     * bound the holder.
     */
    private static void register(CustomBlockModels customModels, DeferredBlock<?> blockHolder, String type, String color) {
        Block block = blockHolder.get();
        CTSpriteShiftEntry entry = ArconSpriteShifts.get(type, color);
        // One behaviour object is built per block and shared by every CTModel the lambda creates
        // for it.
        var behaviour = new BoronArmorCTBehaviour(entry, ArconSpriteShifts.getVariant2(type, color));

        customModels.register(
                RegisteredObjectsHelper.getKeyOrThrow(block),
                model -> new CTModel(model, behaviour));
    }
}
