// Stand-in for Minecraft's MutableComponent (not the real class): literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public static MutableComponent literal(String text) { return new MutableComponent(text == null ? "" : text, null, null, new Object[0]); }

    public static MutableComponent translatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args.clone());
    }

    static MutableComponent copyContents(Component c) {
        if (c instanceof MutableComponent m) return new MutableComponent(m.literal, m.key, m.fallback, m.args.clone());
        return c.getTranslationKey() != null ? translatable(c.getTranslationKey(), null, c.getTranslationArgs()) : literal(c.getContentsText());
    }

    @Override public String getTranslationKey() { return key; }
    @Override public Object[] getTranslationArgs() { return args.clone(); }
    public String getFallback() { return fallback; }

    @Override
    public String getContentsText() {
        if (key == null) return literal;
        Language lang = Language.getInstance();
        if (lang.has(key)) return format(lang.getOrDefault(key));
        if (fallback != null) return format(fallback);
        // With no translation and no fallback, this stub returns the bare key, or the key followed
        // by the bracketed argument texts. Minecraft instead uses the key itself as the format
        // pattern.
        if (args.length == 0) return key;
        StringBuilder sb = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(argText(args[i]));
        }
        return sb.append(']').toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    private String format(String pattern) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            String type = m.group(2);
            if ("%".equals(type)) { sb.append('%'); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Any letter after % takes an argument here, and an index outside args is silently
            // dropped. Minecraft accepts only %s and %%, and on any other specifier or a bad index
            // shows the raw pattern instead.
            if (index >= 0 && index < args.length) sb.append(argText(args[index]));
        }
        sb.append(pattern.substring(last));
        return sb.toString();
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) { this.style = style == null ? Style.EMPTY : style; return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }
    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }
    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }
    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MutableComponent m)) return false;
        return Objects.equals(literal, m.literal) && Objects.equals(key, m.key) && Objects.equals(fallback, m.fallback)
            && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, fallback, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() {
        String contents = key == null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return contents + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
