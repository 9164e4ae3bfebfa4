// Stand-in for NeoForge's ModConfigSpec (not the real class): an in-memory config spec with values,
// defaults, ranges and correction of loaded values.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * Reads loaded data from a flat map keyed by dotted paths such as "section.name", where NeoForge's
 * spec works on a NightConfig config object, and its save writes nothing to disk. Before any load,
 * a value's get returns the default instead of failing as it does in NeoForge. A loaded number
 * outside its range is reset to the default rather than clamped to the nearer bound.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Map<List<String>, ValueSpec> specs;
    private final Map<List<String>, ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    private final Map<List<String>, String> levelTranslationKeys;
    private final ConfigTree specTree = new ConfigTree();
    private final ConfigTree valueTree = new ConfigTree();
    private volatile boolean loaded;
    private int saveCount;
    private Consumer<ModConfigSpec> saveHandler;

    private ModConfigSpec(Map<List<String>, ValueSpec> specs, Map<List<String>, ConfigValue<?>> values,
                          Map<List<String>, String> levelComments, Map<List<String>, String> levelTranslationKeys) {
        this.specs = specs;
        this.values = values;
        this.levelComments = levelComments;
        this.levelTranslationKeys = levelTranslationKeys;
        specs.forEach(specTree::put);
        values.forEach(valueTree::put);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The value specs as a tree keyed by path (leaves are {@link ValueSpec}). */
    public ConfigTree getSpec() {
        return specTree;
    }

    /** The config values as a tree keyed by path (leaves are {@link ConfigValue}). */
    public ConfigTree getValues() {
        return valueTree;
    }

    public String getLevelComment(List<String> path) {
        return levelComments.get(path);
    }

    public String getLevelTranslationKey(List<String> path) {
        return levelTranslationKeys.get(path);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads values keyed by dotted path ("section.name"). Missing, mistyped or out-of-range values
     * are corrected to their defaults. Returns the number of corrected entries and marks the spec
     * loaded.
     */
    @Override
    public int load(Map<String, ?> data) {
        int corrections = 0;
        // Only the defined values are walked, so keys in data that no value defines are ignored
        // and not counted; NeoForge's correction removes such entries and counts each one.
        for (Map.Entry<List<String>, ConfigValue<?>> e : values.entrySet()) {
            String key = String.join(".", e.getKey());
            ValueSpec spec = specs.get(e.getKey());
            Object raw = data.get(key);
            Object normalized = spec.normalize(raw);
            Object accepted;
            if (raw == null || !spec.test(normalized)) {
                accepted = spec.correct(normalized);
                corrections++;
            } else {
                accepted = normalized;
            }
            // As read back from the config file: lists are plain (mutable, null-tolerant) lists.
            if (accepted instanceof List<?> list) accepted = new ArrayList<>(list);
            e.getValue().setInternal(accepted);
        }
        loaded = true;
        return corrections;
    }

    /** Loads every value with its default. */
    public void loadDefaults() {
        for (Map.Entry<List<String>, ConfigValue<?>> e : values.entrySet()) {
            e.getValue().setInternal(specs.get(e.getKey()).getDefault());
        }
        loaded = true;
    }

    public void unload() {
        loaded = false;
    }

    /** True if every value in the data is present, of the right type and in range. */
    public boolean isCorrect(Map<String, ?> data) {
        // Unknown keys in data leave the result true here, while NeoForge reports a config with
        // entries outside the spec as incorrect.
        for (Map.Entry<List<String>, ValueSpec> e : specs.entrySet()) {
            Object raw = data.get(String.join(".", e.getKey()));
            if (raw == null || !e.getValue().test(e.getValue().normalize(raw))) {
                return false;
            }
        }
        return true;
    }

    /** The current values keyed by dotted path. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((path, value) -> out.put(String.join(".", path), value.get()));
        return out;
    }

    /** Keeps the values in memory; counts the saves and calls the save handler if one is set. */
    public void save() {
        // NeoForge's save fails when no config is loaded and otherwise writes the file; here it
        // neither checks the load state nor writes anything.
        saveCount++;
        if (saveHandler != null) {
            saveHandler.accept(this);
        }
    }

    public int getSaveCount() {
        return saveCount;
    }

    public void setSaveHandler(Consumer<ModConfigSpec> handler) {
        this.saveHandler = handler;
    }

    public void afterReload() {
        // Has no effect here, since every clearCache body is empty and values are never cached; in
        // NeoForge this drops each cached value so the next get rereads the config.
        values.values().forEach(ConfigValue::clearCache);
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** A read-only tree of named entries; sections are nested trees. */
    public static final class ConfigTree {
        private final Map<String, Object> map = new LinkedHashMap<>();

        void put(List<String> path, Object leaf) {
            ConfigTree node = this;
            for (int i = 0; i < path.size() - 1; i++) {
                node = (ConfigTree) node.map.computeIfAbsent(path.get(i), k -> new ConfigTree());
            }
            node.map.put(path.get(path.size() - 1), leaf);
        }

        @SuppressWarnings("unchecked")
        public <T> T getRaw(List<String> path) {
            Object node = this;
            for (String part : path) {
                if (!(node instanceof ConfigTree tree)) {
                    return null;
                }
                node = tree.map.get(part);
            }
            return (T) node;
        }

        public <T> T getRaw(String path) {
            return getRaw(split(path));
        }

        public boolean contains(List<String> path) {
            return getRaw(path) != null;
        }

        public boolean contains(String path) {
            return getRaw(path) != null;
        }

        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(map);
        }

        public Set<Map.Entry<String, Object>> entrySet() {
            return valueMap().entrySet();
        }

        public boolean isEmpty() {
            return map.isEmpty();
        }

        public int size() {
            return map.size();
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }

    public enum RestartType {
        NONE,
        WORLD,
        GAME
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> specs = new LinkedHashMap<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final Map<List<String>, String> levelTranslationKeys = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;
        private String translationKey;
        private RestartType restartType = RestartType.NONE;

        public Builder() {
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder translation(String translationKey) {
            this.translationKey = translationKey;
            return this;
        }

        public Builder worldRestart() {
            this.restartType = RestartType.WORLD;
            return this;
        }

        public Builder gameRestart() {
            this.restartType = RestartType.GAME;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            List<String> level = List.copyOf(currentPath);
            if (comment != null) {
                levelComments.put(level, comment);
            }
            if (translationKey != null) {
                levelTranslationKeys.put(level, translationKey);
            }
            resetContext();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private void resetContext() {
            comment = null;
            translationKey = null;
            restartType = RestartType.NONE;
        }

        private <T, V extends ConfigValue<T>> V add(String path, ValueSpec spec, V value) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            full = List.copyOf(full);
            if (specs.containsKey(full)) {
                throw new IllegalArgumentException("Config value " + full + " is defined twice");
            }
            value.path = full;
            value.valueSpec = spec;
            specs.put(full, spec);
            values.put(full, value);
            resetContext();
            return value;
        }

        private ValueSpec spec(Supplier<?> def, Predicate<Object> validator, Class<?> clazz, Range<?> range) {
            return new ValueSpec(def, validator, comment, translationKey, restartType, clazz, range);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            ValueSpec s = spec(() -> defaultValue, o -> o instanceof Boolean, Boolean.class, null);
            return add(path, s, new BooleanValue(() -> defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> clazz = defaultValue.getClass();
            return define(path, defaultValue, o -> o != null && clazz.isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            return define(path, () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            T sample = defaultSupplier.get();
            ValueSpec s = spec(defaultSupplier, validator, sample == null ? Object.class : sample.getClass(), null);
            return add(path, s, new ConfigValue<>(defaultSupplier));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            ValueSpec s = spec(() -> defaultValue, range::test, Integer.class, range);
            return add(path, s, new IntValue(() -> defaultValue));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            Range<Long> range = new Range<>(Long.class, min, max);
            ValueSpec s = spec(() -> defaultValue, range::test, Long.class, range);
            return add(path, s, new LongValue(() -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            ValueSpec s = spec(() -> defaultValue, range::test, Double.class, range);
            return add(path, s, new DoubleValue(() -> defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            return defineEnum(path, defaultValue, clazz::isInstance);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, Predicate<Object> validator) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            ValueSpec s = spec(() -> defaultValue, o -> clazz.isInstance(o) && validator.test(o), clazz, null);
            return add(path, s, new EnumValue<>(() -> defaultValue, clazz));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, null, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, newElementSupplier, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, null, elementValidator, true);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, newElementSupplier, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier,
                                                                Predicate<Object> elementValidator, boolean allowEmpty) {
            List<? extends T> def = List.copyOf(defaultValue);
            Predicate<Object> validator = o -> o instanceof List<?> list
                    && (allowEmpty || !list.isEmpty())
                    && list.stream().allMatch(elementValidator);
            ValueSpec s = new ListValueSpec(() -> def, validator, comment, translationKey, restartType,
                    elementValidator, newElementSupplier, allowEmpty);
            return add(path, s, new ConfigValue<List<? extends T>>(() -> def));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(specs), new LinkedHashMap<>(values),
                    new LinkedHashMap<>(levelComments), new LinkedHashMap<>(levelTranslationKeys));
            values.values().forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public Class<? extends V> getClazz() {
            return clazz;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        public boolean test(Object value) {
            if (!clazz.isInstance(value)) {
                return false;
            }
            V v = (V) value;
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    public static class ValueSpec {
        private final Supplier<?> defaultSupplier;
        private final Predicate<Object> validator;
        private final String comment;
        private final String translationKey;
        private final RestartType restartType;
        private final Class<?> clazz;
        private final Range<?> range;

        ValueSpec(Supplier<?> defaultSupplier, Predicate<Object> validator, String comment, String translationKey,
                  RestartType restartType, Class<?> clazz, Range<?> range) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.comment = comment;
            this.translationKey = translationKey;
            this.restartType = restartType;
            this.clazz = clazz;
            this.range = range;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public boolean needsWorldRestart() {
            return restartType == RestartType.WORLD;
        }

        public RestartType restartType() {
            return restartType;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public boolean test(Object value) {
            return value != null && validator.test(value);
        }

        /** A valid value is kept; anything else (wrong type, out of range, null) becomes the default. */
        public Object correct(Object value) {
            // The Range is never consulted here, so an out-of-range number becomes the default,
            // while NeoForge clamps it to the nearer bound: with defineInRange("x", 5, 0, 10), a
            // loaded 42 gives 5 here but 10 in NeoForge.
            return test(value) ? value : getDefault();
        }

        public Object getDefault() {
            return defaultSupplier.get();
        }

        /** Converts loosely typed loaded data (numbers of another width, enum names) to this spec's type. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        Object normalize(Object raw) {
            if (raw == null) {
                return null;
            }
            if (clazz == Integer.class && raw instanceof Number n && !(raw instanceof Integer)) {
                double d = n.doubleValue();
                return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE ? (Object) n.intValue() : raw;
            }
            if (clazz == Long.class && raw instanceof Number n && !(raw instanceof Long)) {
                double d = n.doubleValue();
                return d == Math.rint(d) ? (Object) n.longValue() : raw;
            }
            if (clazz == Double.class && raw instanceof Number n && !(raw instanceof Double)) {
                return n.doubleValue();
            }
            if (clazz == Boolean.class && raw instanceof String s) {
                if (s.equalsIgnoreCase("true")) {
                    return Boolean.TRUE;
                }
                if (s.equalsIgnoreCase("false")) {
                    return Boolean.FALSE;
                }
            }
            if (clazz.isEnum() && raw instanceof String s) {
                for (Object constant : clazz.getEnumConstants()) {
                    if (((Enum) constant).name().equalsIgnoreCase(s)) {
                        return constant;
                    }
                }
            }
            return raw;
        }
    }

    public static class ListValueSpec extends ValueSpec {
        private final Predicate<Object> elementValidator;
        private final Supplier<?> newElementSupplier;
        private final boolean allowEmpty;

        ListValueSpec(Supplier<?> defaultSupplier, Predicate<Object> validator, String comment, String translationKey,
                      RestartType restartType, Predicate<Object> elementValidator, Supplier<?> newElementSupplier, boolean allowEmpty) {
            super(defaultSupplier, validator, comment, translationKey, restartType, List.class, null);
            this.elementValidator = elementValidator;
            this.newElementSupplier = newElementSupplier;
            this.allowEmpty = allowEmpty;
        }

        public boolean testElement(Object element) {
            return elementValidator.test(element);
        }

        public Supplier<?> getNewElementSupplier() {
            return newElementSupplier;
        }

        public boolean allowsEmpty() {
            return allowEmpty;
        }

        /** A list keeps its valid elements; a non-list, or a list left empty where that is not allowed, becomes the default. */
        @Override
        public Object correct(Object value) {
            if (!(value instanceof List<?> list)) {
                return getDefault();
            }
            List<Object> kept = new ArrayList<>();
            for (Object element : list) {
                if (elementValidator.test(element)) {
                    kept.add(element);
                }
            }
            if (kept.isEmpty() && !allowEmpty) {
                return getDefault();
            }
            return List.copyOf(kept);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        List<String> path;
        ValueSpec valueSpec;
        ModConfigSpec spec;
        private volatile T value;

        ConfigValue(Supplier<T> defaultSupplier) {
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return new ArrayList<>(path);
        }

        @Override
        public T get() {
            // An unset value returns the default here, even before any load; NeoForge's get throws
            // IllegalStateException while the config is not loaded.
            T current = value;
            return current != null ? current : getDefault();
        }

        public T getRaw() {
            return get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            // Only the in-memory field changes and no load is required, and set(null) makes get
            // return the default again; NeoForge's set writes into the loaded config and fails
            // when none is loaded.
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void setInternal(Object raw) {
            this.value = raw == null ? null : convert(raw);
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        public ModConfigSpec getSpec() {
            return spec;
        }

        public ValueSpec getValueSpec() {
            return valueSpec;
        }

        public void clearCache() {
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Supplier<Boolean> defaultSupplier) {
            super(defaultSupplier);
        }

        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return get();
        }

        public boolean isFalse() {
            return !get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Supplier<Integer> defaultSupplier) {
            super(defaultSupplier);
        }

        public int getAsInt() {
            return get();
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Supplier<Long> defaultSupplier) {
            super(defaultSupplier);
        }

        public long getAsLong() {
            return get();
        }

        @Override
        protected Long convert(Object raw) {
            return ((Number) raw).longValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Supplier<Double> defaultSupplier) {
            super(defaultSupplier);
        }

        public double getAsDouble() {
            return get();
        }

        @Override
        protected Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(Supplier<T> defaultSupplier, Class<T> clazz) {
            super(defaultSupplier);
            this.clazz = clazz;
        }

        @Override
        protected T convert(Object raw) {
            if (clazz.isInstance(raw)) {
                return clazz.cast(raw);
            }
            return Enum.valueOf(clazz, raw.toString().toUpperCase(Locale.ROOT));
        }
    }
}
