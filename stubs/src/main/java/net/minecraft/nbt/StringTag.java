// Stand-in for Minecraft's StringTag (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private static final StringTag EMPTY = new StringTag("");

    private final String data;

    private StringTag(final String data) { this.data = data; }

    public static StringTag valueOf(final String data) {
        if (data == null) throw new NullPointerException("Null string not allowed");
        return data.isEmpty() ? EMPTY : new StringTag(data);
    }

    @Override public byte getId() { return TAG_STRING; }

    @Override public StringTag copy() { return this; }

    @Override public void write(final DataOutput output) throws IOException { output.writeUTF(data); }

    @Override public String getAsString() { return data; }

    @Override public boolean equals(final Object o) { return o instanceof StringTag t && data.equals(t.data); }

    @Override public int hashCode() { return data.hashCode(); }

    @Override public String toString() { return quoteAndEscape(data); }

    /**
     * Always quotes with double quotes; Minecraft switches to single quotes when the first quote
     * character in the text is a double quote.
     */
    public static String quoteAndEscape(final String text) {
        final StringBuilder sb = new StringBuilder("\"");
        for (final char c : text.toCharArray()) {
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
