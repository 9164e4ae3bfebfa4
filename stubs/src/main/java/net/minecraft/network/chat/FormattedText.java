// Stand-in for Minecraft's FormattedText (not the real class): only what the arcon mod uses.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    default <T> Optional<T> visit(ContentConsumer<T> consumer) { return consumer.accept(getString()); }

    static FormattedText of(String text) { return () -> text; }

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }
}
