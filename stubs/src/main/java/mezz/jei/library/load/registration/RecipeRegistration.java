// Stand-in for JEI's recipe registration (not the real class): keeps the registered recipes by recipe type.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;

public class RecipeRegistration implements IRecipeRegistration {
    private final IJeiHelpers helpers;
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    public RecipeRegistration(IJeiHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(added);
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) (List<?>) recipes.getOrDefault(type, List.of());
    }

    public Map<RecipeType<?>, List<Object>> getAllRecipes() {
        return recipes;
    }
}
