/*
 * Base for the mod's config classes. Subclasses declare entries through short helpers that all use
 * a builder, which is set only while registration runs; outside that window requireBuilder throws,
 * which catches categories constructed at the wrong time. section pushes a named group onto both
 * the builder and a local stack, so each entry gets a translation key built from the config name,
 * the open sections and its own name.
 */
package com.lordavan.create_armored_constructs.config;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public abstract class ArconConfigBase {
    public abstract String getName();

    public abstract void registerAll(ModConfigSpec.Builder builder);

    public void onLoad() {}

    public void onReload() {}

    /**
     * Holds the built spec; nothing in this class assigns it.
     */
    public ModConfigSpec specification;
    private ModConfigSpec.Builder builder;

    /**
     * Comment and translation are set before define because the builder attaches them to the next
     * entry it defines.
     */
    protected final ConfigBool b(boolean defaultValue, String name, String comment) {
        return new ConfigBool(requireBuilder().comment(comment).translation(translationKey(name)).define(name, defaultValue));
    }
    protected final ConfigInt i(int defaultValue, int min, int max, String name, String comment) {
        return new ConfigInt(requireBuilder().comment(comment).translation(translationKey(name)).defineInRange(name, defaultValue, min, max));
    }
    /**
     * Open-ended variant, whose upper bound is Integer.MAX_VALUE.
     */
    protected final ConfigInt i(int defaultValue, int min, String name, String comment) {
        return new ConfigInt(requireBuilder().comment(comment).translation(translationKey(name)).defineInRange(name, defaultValue, min, Integer.MAX_VALUE));
    }
    protected final ConfigFloat f(float defaultValue, float min, float max, String name, String comment) {
        return new ConfigFloat(requireBuilder().comment(comment).translation(translationKey(name)).defineInRange(name, defaultValue, min, max));
    }
    protected final ConfigFloat f(float defaultValue, float min, String name, String comment) {
        return new ConfigFloat(requireBuilder().comment(comment).translation(translationKey(name)).defineInRange(name, defaultValue, min, Float.MAX_VALUE));
    }
    protected final <E extends Enum<E>> ConfigEnum<E> e(E defaultValue, String name, String comment) {
        return new ConfigEnum<>(requireBuilder().comment(comment).translation(translationKey(name)).defineEnum(name, defaultValue));
    }
    protected final ConfigDouble d(double defaultValue, double min, double max, String name, String comment) {
        return new ConfigDouble(requireBuilder().comment(comment).translation(translationKey(name)).defineInRange(name, defaultValue, min, max));
    }
    // Part 001's config classes name the helpers above in full.
    protected final ConfigBool defineBool(boolean defaultValue, String name, String comment) { return b(defaultValue, name, comment); }
    protected final ConfigInt defineInt(int defaultValue, int min, int max, String name, String comment) { return i(defaultValue, min, max, name, comment); }
    protected final ConfigInt defineInt(int defaultValue, int min, String name, String comment) { return i(defaultValue, min, name, comment); }
    protected final ConfigFloat defineFloat(float defaultValue, float min, float max, String name, String comment) { return f(defaultValue, min, max, name, comment); }
    protected final ConfigFloat defineFloat(float defaultValue, float min, String name, String comment) { return f(defaultValue, min, name, comment); }
    protected final <E extends Enum<E>> ConfigEnum<E> defineEnum(E defaultValue, String name, String comment) { return e(defaultValue, name, comment); }
    protected final ConfigDouble defineDouble(double defaultValue, double min, double max, String name, String comment) { return d(defaultValue, min, max, name, comment); }
    /**
     * Defaults to an empty list. Each element must be a String that ResourceLocation.tryParse
     * accepts, so malformed ids fail validation.
     */
    protected final ModConfigSpec.ConfigValue<List<? extends String>> ids(String name, String comment) {
        return requireBuilder().comment(comment).translation(translationKey(name)).defineListAllowEmpty(name, List.of(), v -> v instanceof String id && ResourceLocation.tryParse(id) != null);
    }

    private final Deque<String> sections = new ArrayDeque<>();
    private String translationKey(String name) {
        // Example: config client, open sections [ammoCookoff], entry flameScale gives
        // arcon.config.client.ammoCookoff.flameScale. With no open sections the middle part is
        // dropped entirely.
        return "arcon.config." + getName() + '.' + (sections.isEmpty() ? "" : String.join(".", sections) + '.') + name;
    }

    /**
     * Package-private, so only this package can open and close the registration window. Until
     * clearBuilder runs, the helpers keep working.
     */
    final void setBuilder(ModConfigSpec.Builder builder) { this.builder = builder; }
    final void clearBuilder() { this.builder = null; }
    private ModConfigSpec.Builder requireBuilder() {
        if (builder == null) {
            throw new IllegalStateException("Config builder accessed outside registerAll() in " + getClass().getSimpleName());
        }
        return builder;
    }
    protected final void section(String name, String sectionComment, Runnable body) {
        final ModConfigSpec.Builder b = requireBuilder();
        if (sectionComment != null && !sectionComment.isEmpty()) b.comment(sectionComment);
        // The section's own key is computed before its name is pushed onto the stack, so the name
        // appears once, as in arcon.config.client.performance.
        b.translation(translationKey(name)).push(name);
        sections.addLast(name);
        try {
            body.run();
        } finally {
            sections.removeLast();
            b.pop();
        }
    }
}
