// Stand-in for JEI's category registration (not the real class): keeps the registered categories by recipe type.
package mezz.jei.library.load.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import mezz.jei.api.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;

public class RecipeCategoryRegistration implements IRecipeCategoryRegistration {
    private final IJeiHelpers helpers;
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();

    public RecipeCategoryRegistration(IJeiHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            RecipeType<?> type = category.getRecipeType();
            if (categories.containsKey(type)) throw new IllegalArgumentException("Duplicate recipe category: " + type);
            categories.put(type, category);
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    public Map<RecipeType<?>, IRecipeCategory<?>> getCategories() {
        return categories;
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getCategory(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }
}
