// Stand-in for Minecraft's ShapedRecipePattern (not the real class): a width x height grid of ingredients.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    /** {"key": {"#": ingredient, ...}, "pattern": ["##", ...]} (a space is an empty slot). */
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = RecordCodecBuilder.<Data>mapCodec(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(Data::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
    ).apply(i, Data::new)).flatXmap(ShapedRecipePattern::unpack, pattern -> DataResult.success(pattern.pack()));

    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final boolean symmetrical;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        boolean sym = true;
        for (int y = 0; y < height && sym; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (ingredients.get(x + y * width) != ingredients.get(width - 1 - x + y * width)) {
                    sym = false;
                    break;
                }
            }
        }
        this.symmetrical = sym;
    }

    /** Builds a pattern from rows of key characters; a space is an empty slot. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        return of(key, List.of(pattern));
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        Map<String, Ingredient> byString = new HashMap<>();
        key.forEach((c, ingredient) -> byString.put(String.valueOf(c), ingredient));
        return unpack(new Data(byString, pattern)).getOrThrow();
    }

    /**
     * Unlike Minecraft, rows are not trimmed of empty outer rows and columns, nothing caps the
     * size at 3 by 3, and key symbols that the pattern never uses are not rejected.
     */
    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty()) return DataResult.error(() -> "Empty pattern");
        int width = rows.get(0).length();
        for (String row : rows) {
            if (row.length() != width) return DataResult.error(() -> "Pattern rows must be the same width");
        }
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * rows.size(), Ingredient.EMPTY);
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < width; x++) {
                String symbol = String.valueOf(rows.get(y).charAt(x));
                if (symbol.equals(" ")) continue;
                Ingredient ingredient = data.key().get(symbol);
                if (ingredient == null) return DataResult.error(() -> "Pattern references symbol '" + symbol + "' but it is not in the key");
                ingredients.set(x + y * width, ingredient);
            }
        }
        return DataResult.success(new ShapedRecipePattern(width, rows.size(), ingredients));
    }

    /**
     * Minecraft keeps the decoded key and rows and fails to encode a pattern built without them;
     * this stub invents fresh letters from A instead, so the written key may differ from the one
     * that was read.
     */
    private Data pack() {
        Map<String, Ingredient> key = new LinkedHashMap<>();
        Map<Ingredient, String> symbols = new HashMap<>();
        List<String> rows = new ArrayList<>();
        char next = 'A';
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get(x + y * width);
                if (ingredient.isEmpty()) {
                    row.append(' ');
                    continue;
                }
                String symbol = symbols.get(ingredient);
                if (symbol == null) {
                    symbol = String.valueOf(next++);
                    symbols.put(ingredient, symbol);
                    key.put(symbol, ingredient);
                }
                row.append(symbol);
            }
            rows.add(row.toString());
        }
        return new Data(key, rows);
    }

    /** True if the trimmed grid has this pattern's size and every slot matches (also mirrored left to right). */
    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != countIngredients()) return false;
        if (input.width() != width || input.height() != height) return false;
        if (!symmetrical && matches(input, true)) return true;
        return matches(input, false);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = mirrored ? ingredients.get(width - 1 - x + y * width) : ingredients.get(x + y * width);
                ItemStack stack = input.getItem(x, y);
                if (!ingredient.test(stack)) return false;
            }
        }
        return true;
    }

    private int countIngredients() {
        int count = 0;
        for (Ingredient ingredient : ingredients) if (!ingredient.isEmpty()) count++;
        return count;
    }

    public int width() { return width; }
    public int height() { return height; }
    public NonNullList<Ingredient> ingredients() { return ingredients; }

    private record Data(Map<String, Ingredient> key, List<String> pattern) {}
}
