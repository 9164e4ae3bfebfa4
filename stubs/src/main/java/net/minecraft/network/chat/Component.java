// Stand-in for Minecraft's Component (not the real class): text with style and siblings; getString gives the plain text.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

/**
 * Plain text is this component's own text followed by each sibling's text in turn, and visit walks
 * them in the same order, stopping at the first present result. keybind here gives a plain literal
 * of the name itself, unlike Minecraft, which makes a keybind component that shows the bound key.
 */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** The text of this component alone (without siblings). */
    String getContentsText();

    /** The translation key, or null for a non-translatable component. */
    default String getTranslationKey() { return null; }

    default Object[] getTranslationArgs() { return new Object[0]; }

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContentsText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default String getString(int maxLength) {
        String s = getString();
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    default MutableComponent plainCopy() { return MutableComponent.copyContents(this); }

    default MutableComponent copy() {
        MutableComponent c = plainCopy().setStyle(getStyle());
        for (Component s : getSiblings()) c.append(s.copy());
        return c;
    }

    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = consumer.accept(getContentsText());
        if (r.isPresent()) return r;
        for (Component c : getSiblings()) {
            r = c.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    static MutableComponent literal(String text) { return MutableComponent.literal(text); }
    static MutableComponent empty() { return MutableComponent.literal(""); }
    static Component nullToEmpty(String text) { return text != null ? literal(text) : empty(); }
    static MutableComponent translatable(String key) { return MutableComponent.translatable(key, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.translatable(key, null, args); }
    static MutableComponent translatableWithFallback(String key, String fallback) { return MutableComponent.translatable(key, fallback, new Object[0]); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return MutableComponent.translatable(key, fallback, args); }
    static MutableComponent keybind(String name) { return MutableComponent.literal(name); }
}
