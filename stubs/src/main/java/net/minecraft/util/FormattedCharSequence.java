// Stand-in for Minecraft's FormattedCharSequence (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.List;

/** Styled text handed out code point by code point. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(final String text, final Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                final int codePoint = text.codePointAt(i);
                if (!sink.accept(i, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    static FormattedCharSequence codepoint(final int codePoint, final Style style) {
        return sink -> sink.accept(0, style, codePoint);
    }

    static FormattedCharSequence composite(final List<FormattedCharSequence> parts) {
        return sink -> {
            for (final FormattedCharSequence part : parts) if (!part.accept(sink)) return false;
            return true;
        };
    }

    static FormattedCharSequence composite(final FormattedCharSequence first, final FormattedCharSequence second) {
        return composite(List.of(first, second));
    }
}
