// Stand-in for Minecraft's CraftingBookCategory (not the real class): only what the arcon mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.comapFlatMap(
            name -> {
                for (CraftingBookCategory c : values()) if (c.name.equals(name)) return DataResult.success(c);
                return DataResult.error(() -> "Unknown crafting book category: " + name);
            },
            CraftingBookCategory::getSerializedName);
    /**
     * An out-of-range ordinal throws ArrayIndexOutOfBoundsException in this stub, whereas the
     * game's id map falls back to the first category.
     */
    public static final StreamCodec<ByteBuf, CraftingBookCategory> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(i -> values()[i], Enum::ordinal);

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
