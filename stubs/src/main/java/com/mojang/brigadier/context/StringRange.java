// Stand-in for Brigadier's StringRange (not the real class): only what the arcon mod and its stand-ins use.
package com.mojang.brigadier.context;

import com.mojang.brigadier.ImmutableStringReader;

/**
 * Being a record, this stub also has start() and end() accessors and prints as
 * StringRange[start=…, end=…], unlike Brigadier's class, which prints StringRange{start=…, end=…}.
 */
public record StringRange(int start, int end) {
    public static StringRange at(final int pos) { return new StringRange(pos, pos); }

    public static StringRange between(final int start, final int end) { return new StringRange(start, end); }

    public static StringRange encompassing(final StringRange a, final StringRange b) {
        return new StringRange(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }

    public int getStart() { return start; }

    public int getEnd() { return end; }

    public String get(final ImmutableStringReader reader) { return reader.getString().substring(start, end); }

    public String get(final String string) { return string.substring(start, end); }

    public boolean isEmpty() { return start == end; }

    public int getLength() { return end - start; }
}
