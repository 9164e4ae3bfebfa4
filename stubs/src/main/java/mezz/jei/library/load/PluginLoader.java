// Stand-in for JEI's plugin loading (not the real class): runs the plugins' registration callbacks and keeps the results.
package mezz.jei.library.load;

import java.util.List;
import mezz.jei.api.IJeiHelpers;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.helpers.JeiHelpers;
import mezz.jei.library.load.registration.RecipeCatalystRegistration;
import mezz.jei.library.load.registration.RecipeCategoryRegistration;
import mezz.jei.library.load.registration.RecipeRegistration;

public final class PluginLoader {
    public record Result(RecipeCategoryRegistration categories, RecipeRegistration recipes, RecipeCatalystRegistration catalysts) {
    }

    private PluginLoader() {
    }

    public static Result load(List<? extends IModPlugin> plugins) {
        IJeiHelpers helpers = new JeiHelpers();
        RecipeCategoryRegistration categories = new RecipeCategoryRegistration(helpers);
        RecipeRegistration recipes = new RecipeRegistration(helpers);
        RecipeCatalystRegistration catalysts = new RecipeCatalystRegistration(helpers);
        // Only these three plugin callbacks run here, each across all plugins before the next
        // starts; JEI's real loader also calls the other IModPlugin registration methods, such as
        // ingredients, subtypes and GUI handlers.
        for (IModPlugin plugin : plugins) plugin.registerCategories(categories);
        for (IModPlugin plugin : plugins) plugin.registerRecipes(recipes);
        for (IModPlugin plugin : plugins) plugin.registerRecipeCatalysts(catalysts);
        return new Result(categories, recipes, catalysts);
    }
}
