// Stand-in for Minecraft's FormattedCharSink (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Receives one code point; return false to stop. */
    boolean accept(int index, Style style, int codePoint);
}
