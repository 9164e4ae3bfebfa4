// Stand-in for Brigadier's Suggestion (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(final StringRange range, final String text) { this(range, text, null); }

    public Suggestion(final StringRange range, final String text, final Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }

    public String getText() { return text; }

    public Message getTooltip() { return tooltip; }

    /** The input with this suggestion put in place of its range. */
    public String apply(final String input) {
        final StringBuilder result = new StringBuilder();
        if (range.getStart() > 0) result.append(input, 0, range.getStart());
        result.append(text);
        if (range.getEnd() < input.length()) result.append(input.substring(range.getEnd()));
        return result.toString();
    }

    @Override public int compareTo(final Suggestion o) { return text.compareTo(o.text); }

    @Override public boolean equals(final Object o) {
        return o instanceof Suggestion s && range.equals(s.range) && text.equals(s.text) && Objects.equals(tooltip, s.tooltip);
    }

    @Override public int hashCode() { return Objects.hash(range, text, tooltip); }

    /**
     * The tooltip is left out here, while Brigadier's toString also prints it.
     */
    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
