// Stand-in for Catnip's FontHelper (not the real class): text is cut at line breaks and styled
// with the palette; no font measuring.
package net.createmod.catnip.lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class FontHelper {
    public static final int MAX_WIDTH_PER_LINE = 200;

    /**
     * Cuts only at line breaks and gives every line the primary style. Catnip's version wraps to a
     * pixel width and switches to the highlight style between underscores.
     */
    public static List<Component> cutTextComponent(Component component, Palette palette) {
        List<Component> lines = new ArrayList<>();
        for (String line : component.getString().split("\n"))
            lines.add(Component.literal(line).withStyle(palette.primary()));
        return lines;
    }

    /**
     * Limits lines by character count. Catnip's version takes a Font and measures each word's
     * width in pixels.
     */
    public static List<String> cutString(String text, int maxCharsPerLine) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (current.length() > 0 && current.length() + 1 + word.length() > maxCharsPerLine) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        if (current.length() > 0) lines.add(current.toString());
        return lines;
    }

    public record Palette(Style primary, Style highlight) {
        public static final Palette STANDARD_CREATE = new Palette(styleFromColor(0xC9974C), styleFromColor(0xF1DD79));
        public static final Palette BLUE = ofColors(ChatFormatting.BLUE, ChatFormatting.AQUA);
        public static final Palette GREEN = ofColors(ChatFormatting.DARK_GREEN, ChatFormatting.GREEN);
        public static final Palette YELLOW = ofColors(ChatFormatting.GOLD, ChatFormatting.YELLOW);
        public static final Palette RED = ofColors(ChatFormatting.DARK_RED, ChatFormatting.RED);
        public static final Palette PURPLE = ofColors(ChatFormatting.DARK_PURPLE, ChatFormatting.LIGHT_PURPLE);
        public static final Palette GRAY = ofColors(ChatFormatting.DARK_GRAY, ChatFormatting.GRAY);
        public static final Palette ALL_GRAY = ofColors(ChatFormatting.GRAY, ChatFormatting.GRAY);
        public static final Palette GRAY_AND_BLUE = ofColors(ChatFormatting.GRAY, ChatFormatting.BLUE);
        public static final Palette GRAY_AND_WHITE = ofColors(ChatFormatting.GRAY, ChatFormatting.WHITE);
        public static final Palette GRAY_AND_GOLD = ofColors(ChatFormatting.GRAY, ChatFormatting.GOLD);
        public static final Palette GRAY_AND_RED = ofColors(ChatFormatting.GRAY, ChatFormatting.RED);

        public static Palette ofColors(ChatFormatting primary, ChatFormatting highlight) {
            return new Palette(Style.EMPTY.applyFormat(primary), Style.EMPTY.applyFormat(highlight));
        }

        private static Style styleFromColor(int rgb) {
            return Style.EMPTY.withColor(rgb);
        }
    }
}
