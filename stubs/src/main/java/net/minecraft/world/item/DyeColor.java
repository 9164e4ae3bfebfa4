// Stand-in for Minecraft's DyeColor (not the real class): the 16 colours with ids, names and colour values.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;

/**
 * The colours here carry no map colour, unlike Minecraft's DyeColor, whose constants also hold a
 * MapColor.
 */
public enum DyeColor implements StringRepresentable {
    WHITE(0, "white", 0xF9FFFE, 0xF0F0F0, 0xFFFFFF),
    ORANGE(1, "orange", 0xF9801D, 0xEB8844, 0xFF681F),
    MAGENTA(2, "magenta", 0xC74EBD, 0xC354CD, 0xFF00FF),
    LIGHT_BLUE(3, "light_blue", 0x3AB3DA, 0x6689D3, 0x9AC0CD),
    YELLOW(4, "yellow", 0xFED83D, 0xDECF2A, 0xFFFF00),
    LIME(5, "lime", 0x80C71F, 0x41CD34, 0xBFFF00),
    PINK(6, "pink", 0xF38BAA, 0xD88198, 0xFF69B4),
    GRAY(7, "gray", 0x474F52, 0x434343, 0x808080),
    LIGHT_GRAY(8, "light_gray", 0x9D9D97, 0xABABAB, 0xD3D3D3),
    CYAN(9, "cyan", 0x169C9C, 0x287697, 0x00FFFF),
    PURPLE(10, "purple", 0x8932B8, 0x7B2FBE, 0xA020F0),
    BLUE(11, "blue", 0x3C44AA, 0x253192, 0x0000FF),
    BROWN(12, "brown", 0x835432, 0x51301A, 0x8B4513),
    GREEN(13, "green", 0x5E7C16, 0x3B511A, 0x00FF00),
    RED(14, "red", 0xB02E26, 0xB3312C, 0xFF0000),
    BLACK(15, "black", 0x1D1D21, 0x1E1B1B, 0x000000);

    private static final DyeColor[] BY_ID = values();
    public static final StringRepresentable.EnumCodec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);
    public static final StreamCodec<ByteBuf, DyeColor> STREAM_CODEC = ByteBufCodecs.idMapper(DyeColor::byId, DyeColor::getId);

    private final int id;
    private final String name;
    private final int textureDiffuseColor;
    private final int fireworkColor;
    private final int textColor;
    private final TagKey<Item> tag;

    DyeColor(int id, String name, int rgb, int fireworkColor, int textColor) {
        this.id = id;
        this.name = name;
        this.textureDiffuseColor = 0xFF000000 | rgb;
        this.fireworkColor = fireworkColor;
        this.textColor = textColor;
        this.tag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "dyes/" + name));
    }

    public int getId() { return id; }
    public String getName() { return name; }
    /** ARGB colour (alpha always 0xFF). */
    public int getTextureDiffuseColor() { return textureDiffuseColor; }
    public int getFireworkColor() { return fireworkColor; }
    public int getTextColor() { return textColor; }
    public TagKey<Item> getTag() { return tag; }

    @Override
    public String getSerializedName() { return name; }

    @Override
    public String toString() { return name; }

    /** Out-of-range ids give WHITE. */
    public static DyeColor byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : WHITE;
    }

    public static DyeColor byName(String name, @Nullable DyeColor fallback) {
        for (DyeColor color : BY_ID) if (color.name.equals(name)) return color;
        return fallback;
    }

    @Nullable
    public static DyeColor byFireworkColor(int color) {
        for (DyeColor c : BY_ID) if (c.fireworkColor == color) return c;
        return null;
    }

    /** The colour a stack dyes with: a DyeItem's colour, else the first c:dyes/<colour> tag it is in. */
    @Nullable
    public static DyeColor getColor(ItemStack stack) {
        if (stack.getItem() instanceof DyeItem dye) return dye.getDyeColor();
        for (DyeColor color : BY_ID) {
            if (stack.is(color.getTag())) return color;
        }
        return null;
    }
}
