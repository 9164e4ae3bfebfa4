// Stand-in for JEI's layout builder (not the real class): records the slots a category lays out.
package mezz.jei.library.gui;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;

public class RecipeLayoutBuilder implements IRecipeLayoutBuilder, IRecipeSlotsView {
    private final List<RecipeSlotBuilder> slots = new ArrayList<>();

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        RecipeSlotBuilder slot = new RecipeSlotBuilder(role, x, y);
        slots.add(slot);
        return slot;
    }

    public List<RecipeSlotBuilder> getSlots() {
        return slots;
    }

    public List<RecipeSlotBuilder> getSlots(RecipeIngredientRole role) {
        return slots.stream().filter(s -> s.getRole() == role).toList();
    }

    @Override
    public List<IRecipeSlotView> getSlotViews() {
        return new ArrayList<>(slots);
    }
}
