// Stand-in for Minecraft's SharedSuggestionProvider (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {

    /** True if text starts with input, or a part of text after '_', '.', '/' or ':' does. */
    static boolean matchesSubStr(final String input, final String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            int next = -1;
            for (final char c : new char[] {'_', '.', '/', ':'}) {
                final int at = text.indexOf(c, i);
                if (at >= 0 && (next < 0 || at < next)) next = at;
            }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }

    static CompletableFuture<Suggestions> suggest(final Iterable<String> values, final SuggestionsBuilder builder) {
        final String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (final String value : values) {
            if (matchesSubStr(remaining, value.toLowerCase(Locale.ROOT))) builder.suggest(value);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(final Stream<String> values, final SuggestionsBuilder builder) {
        return suggest(values::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(final String[] values, final SuggestionsBuilder builder) {
        return suggest(java.util.Arrays.asList(values), builder);
    }
}
