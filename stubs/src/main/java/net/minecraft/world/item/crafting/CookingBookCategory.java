// Stand-in for Minecraft's CookingBookCategory (not the real class): the recipe book tab of a cooking recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.util.StringRepresentable;

public enum CookingBookCategory implements StringRepresentable {
    FOOD("food"),
    BLOCKS("blocks"),
    MISC("misc");

    public static final Codec<CookingBookCategory> CODEC = Codec.STRING.comapFlatMap(
            name -> {
                for (CookingBookCategory c : values()) if (c.name.equals(name)) return DataResult.success(c);
                return DataResult.error(() -> "Unknown cooking book category: " + name);
            },
            CookingBookCategory::getSerializedName);

    private final String name;

    CookingBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
