/*
 * Lets a Create deployer brand an item when it holds a signed branded tag against it, with no
 * datapack recipe involved. On each deployer recipe search, the handler inspects the processed
 * item in slot 0 and the held item in slot 1. When both qualify, it offers a one-off Application
 * recipe built for that exact target and name. The recipe keeps the held tag and checks the inputs
 * again against what it captured. Its output is one branded copy of the target.
 */
package com.lordavan.create_armored_constructs.recipe;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.item.BrandedTagData;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.kinetics.deployer.DeployerRecipeSearchEvent;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipeParams;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

@EventBusSubscriber(modid = "arcon")
public final class BrandedTagDeployer {
    /**
     * Every generated recipe shares this id, so an id alone cannot tell one Application apart from
     * another.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("arcon", "apply_branded_tag_deployer");

    private BrandedTagDeployer() {}

    /**
     * Because the id is shared, this class test is how other code can recognise these generated
     * recipes.
     */
    public static boolean isApplication(Recipe<?> recipe) { return recipe instanceof Application; }

    @SubscribeEvent
    public static void onRecipeSearch(DeployerRecipeSearchEvent event) {
        ItemStack target = event.getInventory().getItem(0);
        ItemStack held = event.getInventory().getItem(1);
        String name = BrandedTagData.signature(held);
        // The handler does nothing unless the held item is a signed tag with a name and the target
        // is non-empty, unbranded and not a tag itself. This stops tags branding each other and
        // stops an already-branded item being re-branded.
        if (!held.is(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get()) || name.isEmpty() || target.isEmpty()
                || !BrandedTagData.manufacturer(target).isEmpty()
                || target.is(CreateArmoredConstructs.BRANDED_TAG.get())
                || target.is(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get())) return;
        // The target and name are captured at this point, so the recipe later matches only that
        // same item and signature.
        event.addRecipe(() -> Optional.of(new RecipeHolder<>(ID, new Application(target, name))), 200);
    }

    private static final class Application extends ItemApplicationRecipe {
        private final ItemStack target;
        private final String name;

        private Application(ItemStack target, String name) {
            super(AllRecipeTypes.DEPLOYING, new ItemApplicationRecipeParams());
            // A single-count copy is stored, so later changes to the inventory stack cannot alter
            // what this recipe matches or outputs.
            this.target = target.copyWithCount(1);
            this.name = name;
        }

        @Override public Ingredient getRequiredHeldItem() { return Ingredient.of(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get()); }
        /**
         * This ingredient matches by item alone. The stricter check for equal components is made
         * in matches.
         */
        @Override public Ingredient getProcessedItem() { return Ingredient.of(target.getItem()); }
        /**
         * The tag is not consumed, so one signed tag can brand any number of items.
         */
        @Override public boolean shouldKeepHeldItem() { return true; }

        /**
         * The base check is extended: the item must still be unbranded, have the same item and
         * components as the captured target, and carry a tag with the same signature.
         */
        @Override public boolean matches(RecipeWrapper input, Level level) {
            return super.matches(input, level)
                    && BrandedTagData.manufacturer(input.getItem(0)).isEmpty()
                    && ItemStack.isSameItemSameComponents(input.getItem(0), target)
                    && name.equals(BrandedTagData.signature(input.getItem(1)));
        }

        @Override
        public List<ItemStack> rollResults(List<ProcessingOutput> ignored, RandomSource random) {
            ItemStack output = target.copy();
            BrandedTagData.brand(output, name);
            return List.of(output);
        }
    }
}
