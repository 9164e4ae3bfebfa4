// Stand-in for NeoForge's DifferenceIngredient (not the real class): items of base that are not in subtracted.
package net.neoforged.neoforge.common.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record DifferenceIngredient(Ingredient base, Ingredient subtracted) implements ICustomIngredient {
    public static final MapCodec<DifferenceIngredient> CODEC = RecordCodecBuilder.mapCodec(
            builder -> builder.group(
                    Ingredient.CODEC.fieldOf("base").forGetter(DifferenceIngredient::base),
                    Ingredient.CODEC.fieldOf("subtracted").forGetter(DifferenceIngredient::subtracted))
                    .apply(builder, DifferenceIngredient::new));
    public static final IngredientType<DifferenceIngredient> TYPE = new IngredientType<>(CODEC);

    public static Ingredient of(Ingredient base, Ingredient subtracted) {
        return new DifferenceIngredient(base, subtracted).toVanilla();
    }

    @Override
    public boolean test(ItemStack stack) {
        return base.test(stack) && !subtracted.test(stack);
    }

    @Override
    public Stream<ItemStack> getItems() {
        return Arrays.stream(base.getItems()).filter(stack -> !subtracted.test(stack));
    }

    @Override
    public boolean isSimple() {
        return base.isSimple() && subtracted.isSimple();
    }

    /**
     * Returns the TYPE built in this stub from CODEC, unlike NeoForge, which returns the
     * difference ingredient type from its own registry.
     */
    @Override
    public IngredientType<?> getType() {
        return TYPE;
    }
}
