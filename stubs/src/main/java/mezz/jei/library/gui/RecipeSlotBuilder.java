// Stand-in for JEI's slot builder (not the real class): records what a category puts into one slot.
package mezz.jei.library.gui;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class RecipeSlotBuilder implements IRecipeSlotBuilder, IRecipeSlotView {
    private final RecipeIngredientRole role;
    private final int x;
    private final int y;
    private final List<ItemStack> stacks = new ArrayList<>();
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();
    private IDrawable background;
    private String name;

    public RecipeSlotBuilder(RecipeIngredientRole role, int x, int y) {
        this.role = role;
        this.x = x;
        this.y = y;
    }

    @Override
    public IRecipeSlotBuilder addItemStack(ItemStack stack) {
        stacks.add(stack);
        return this;
    }

    @Override
    public IRecipeSlotBuilder addItemStacks(List<ItemStack> list) {
        stacks.addAll(list);
        return this;
    }

    @Override
    public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
        ingredients.add(ingredient);
        for (ItemStack stack : ingredient.getItems()) stacks.add(stack);
        return this;
    }

    @Override
    public IRecipeSlotBuilder setBackground(IDrawable background, int xOffset, int yOffset) {
        // The offsets are ignored in this stub, which keeps only the drawable, unlike JEI, which
        // draws the slot background shifted by xOffset and yOffset from the slot position.
        this.background = background;
        return this;
    }

    @Override
    public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
        tooltipCallbacks.add(callback);
        return this;
    }

    @Override
    public IRecipeSlotBuilder setSlotName(String name) {
        this.name = name;
        return this;
    }

    /** Runs the tooltip callbacks and returns the lines they add. */
    public List<Component> collectTooltip() {
        List<Component> lines = new ArrayList<>();
        ITooltipBuilder builder = lines::add;
        for (IRecipeSlotRichTooltipCallback callback : tooltipCallbacks) callback.onRichTooltip(this, builder);
        return lines;
    }

    @Override
    public RecipeIngredientRole getRole() {
        return role;
    }

    @Override
    public List<ItemStack> getItemStacks() {
        return stacks;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public IDrawable getBackground() {
        return background;
    }

    public String getName() {
        return name;
    }
}
