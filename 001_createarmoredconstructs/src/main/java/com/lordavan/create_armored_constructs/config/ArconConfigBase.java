package com.lordavan.create_armored_constructs.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Base class for one configuration section (client / common / server).
 * Concrete subclasses declare typed {@code Config*} fields and populate them
 * inside {@link #registerAll(ModConfigSpec.Builder)} via the protected
 * {@code defineX} helpers. The base class tracks the active
 * {@link ModConfigSpec.Builder} so each {@code defineX} call is a single
 * statement.
 *
 * <p>Lifecycle hooks {@link #onLoad()} / {@link #onReload()} fire from
 * {@link ArconConfigs} after the matching NeoForge events.
 */
public abstract class ArconConfigBase {

    /** NeoForge spec for this section. Populated after {@link #registerAll}. */
    public ModConfigSpec specification;

    /** Active builder during {@link #registerAll}. Cleared afterwards. */
    private ModConfigSpec.Builder builder;

    /** File-name section (e.g. {@code "client"}, {@code "common"}, {@code "server"}). */
    public abstract String getName();

    /** Define every value in this section. */
    public abstract void registerAll(ModConfigSpec.Builder builder);

    /** Optional callback after the file has been loaded. */
    public void onLoad() {
    }

    /** Optional callback after a runtime reload of the section. */
    public void onReload() {
    }

    // ── protected builder helpers ──────────────────────────────────────────────

    protected final ConfigBool defineBool(boolean defaultValue, String name, String comment) {
        return new ConfigBool(requireBuilder().comment(comment).define(name, defaultValue));
    }

    protected final ConfigInt defineInt(int defaultValue, int min, int max, String name, String comment) {
        return new ConfigInt(requireBuilder().comment(comment).defineInRange(name, defaultValue, min, max));
    }

    protected final ConfigInt defineInt(int defaultValue, int min, String name, String comment) {
        return new ConfigInt(requireBuilder().comment(comment).defineInRange(name, defaultValue, min, Integer.MAX_VALUE));
    }

    protected final ConfigFloat defineFloat(float defaultValue, float min, float max, String name, String comment) {
        return new ConfigFloat(requireBuilder().comment(comment).defineInRange(name, defaultValue, min, max));
    }

    protected final ConfigFloat defineFloat(float defaultValue, float min, String name, String comment) {
        return new ConfigFloat(requireBuilder().comment(comment).defineInRange(name, defaultValue, min, Float.MAX_VALUE));
    }

    protected final <E extends Enum<E>> ConfigEnum<E> defineEnum(E defaultValue, String name, String comment) {
        Class<E> enumClass = defaultValue.getDeclaringClass();
        return new ConfigEnum<>(requireBuilder().comment(comment)
                .defineEnum(name, defaultValue, enumClass::isInstance));
    }

    protected final ConfigDouble defineDouble(double defaultValue, double min, double max, String name, String comment) {
        return new ConfigDouble(requireBuilder().comment(comment).defineInRange(name, defaultValue, min, max));
    }

    // ── builder lifecycle (package-private, called by ArconConfigs) ──────────

    final void setBuilder(ModConfigSpec.Builder builder) {
        this.builder = builder;
    }

    final void clearBuilder() {
        this.builder = null;
    }

    private ModConfigSpec.Builder requireBuilder() {
        if (this.builder == null) {
            throw new IllegalStateException(
                    "Config builder accessed outside registerAll() in " + getClass().getSimpleName());
        }
        return this.builder;
    }

    // ── section helper ────────────────────────────────────────────────────────

    /**
     * Open a named subsection, run the nested registrations, and close it.
     * Pass a non-empty {@code sectionComment} to emit a comment above the TOML
     * section header; pass {@code null} or empty to suppress the comment.
     */
    protected final void section(String name, String sectionComment, Runnable body) {
        ModConfigSpec.Builder b = requireBuilder();
        if (sectionComment != null && !sectionComment.isEmpty()) {
            b.comment(sectionComment);
        }
        b.push(name);
        try {
            body.run();
        } finally {
            b.pop();
        }
    }
}
