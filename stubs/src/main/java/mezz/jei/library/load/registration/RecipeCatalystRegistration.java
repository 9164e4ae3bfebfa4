// Stand-in for JEI's catalyst registration (not the real class): keeps catalyst stacks by recipe type.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import net.minecraft.world.item.ItemStack;

public class RecipeCatalystRegistration implements IRecipeCatalystRegistration {
    private final IJeiHelpers helpers;
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    public RecipeCatalystRegistration(IJeiHelpers helpers) {
        this.helpers = helpers;
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(catalyst);
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    public Map<RecipeType<?>, List<ItemStack>> getAllCatalysts() {
        return catalysts;
    }
}
