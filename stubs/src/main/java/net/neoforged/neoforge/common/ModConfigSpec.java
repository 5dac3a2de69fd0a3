/*
 * Stand-in for NeoForge's ModConfigSpec: a builder of typed, dotted-path config values (push/pop
 * sections, comments, ranges, enums, validated lists) and the spec it builds. Every value holds its
 * default until the spec is loaded; StandInLoader.loadConfigs loads it from the mod's TOML file in
 * the config folder when one exists, keeping the default for each key that is missing or invalid.
 * set() changes a value in memory only.
 */
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import net.neoforged.fml.config.IConfigSpec;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");

    private final Map<List<String>, ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private volatile boolean loaded;

    private ModConfigSpec(Map<List<String>, ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = Collections.unmodifiableMap(values);
        this.comments = Collections.unmodifiableMap(comments);
    }

    /** True once a config has been loaded into this spec. */
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The values by path, in definition order. */
    public Map<List<String>, ConfigValue<?>> getValues() {
        return values;
    }

    /** The comment of a value or section path, or null. */
    @Nullable
    public String getComment(List<String> path) {
        return comments.get(path);
    }

    @Override
    public synchronized void acceptConfig(@Nullable UnmodifiableConfig config) {
        if (config == null) {
            for (ConfigValue<?> value : values.values()) {
                value.clearLoaded();
            }
            loaded = false;
            return;
        }
        for (ConfigValue<?> value : values.values()) {
            Object raw = config.get(value.getPath());
            // A missing key keeps the default and nothing is written back; NeoForge instead
            // corrects the config by inserting the default and saving the file.
            if (raw == null) {
                value.clearLoaded();
                continue;
            }
            Object converted = value.convert(raw);
            // An invalid value also falls back to the default with the file left as it is, while
            // NeoForge corrects the entry in the file.
            if (converted == null) {
                LOGGER.warn("Config value {} = {} is invalid; using the default {}",
                        String.join(".", value.getPath()), raw, value.getDefault());
                value.clearLoaded();
            } else {
                value.setLoaded(converted);
            }
        }
        loaded = true;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    // ------------------------------------------------------------------------------------------

    public static class Builder {
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String[] pendingComment;
        private String pendingTranslation;
        private final List<ConfigValue<?>> pending = new ArrayList<>();

        /** Comment lines for the next define or push. */
        public Builder comment(String comment) {
            pendingComment = new String[] { comment };
            return this;
        }

        public Builder comment(String... comment) {
            pendingComment = comment.clone();
            return this;
        }

        public Builder translation(String translationKey) {
            pendingTranslation = translationKey;
            return this;
        }

        /**
         * Ignored in this stub; NeoForge marks the next defined value as needing a world restart
         * before a change takes effect.
         */
        public Builder worldRestart() {
            return this;
        }

        /**
         * Ignored in this stub; NeoForge marks the next defined value as needing a game restart
         * before a change takes effect.
         */
        public Builder gameRestart() {
            return this;
        }

        /** Opens a section; a dotted path opens several. */
        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (pendingComment != null) {
                comments.put(List.copyOf(currentPath), String.join("\n", pendingComment));
                pendingComment = null;
            }
            pendingTranslation = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements from " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.removeLast();
            }
            return this;
        }

        // -- generic values ------------------------------------------------------------------

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(this, fullPath(path), () -> defaultValue,
                    raw -> convertTo(type, raw)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), defaultValue, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue, Predicate<Object> validator) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(this, fullPath(path), () -> defaultValue, raw -> {
                Object converted = convertTo(type, raw);
                return converted != null && validator.test(converted) ? converted : null;
            }));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return define(split(path), defaultValue);
        }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            return add(new BooleanValue(this, fullPath(path), () -> defaultValue));
        }

        // -- ranges --------------------------------------------------------------------------

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(this, fullPath(split(path)), () -> defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(this, fullPath(split(path)), () -> defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, fullPath(split(path)), () -> defaultValue, min, max));
        }

        // -- enums ---------------------------------------------------------------------------

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return defineEnum(path, defaultValue, defaultValue.getDeclaringClass().getEnumConstants());
        }

        @SafeVarargs
        @SuppressWarnings("varargs")
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) {
            return add(new EnumValue<>(this, fullPath(split(path)), () -> defaultValue,
                    defaultValue.getDeclaringClass(), List.of(acceptableValues)));
        }

        // -- lists ---------------------------------------------------------------------------

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, null, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, newElementSupplier, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, null, elementValidator, true);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, newElementSupplier, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue,
                @Nullable Supplier<T> newElementSupplier, Predicate<Object> elementValidator, boolean allowEmpty) {
            List<? extends T> copy = List.copyOf(defaultValue);
            return add(new ConfigValue<>(this, fullPath(path), () -> copy, raw -> {
                if (!(raw instanceof List<?> list) || (!allowEmpty && list.isEmpty())) {
                    return null;
                }
                for (Object element : list) {
                    // One invalid element makes the whole list fall back to the default here,
                    // whereas NeoForge's correction removes only the invalid elements and keeps
                    // the rest.
                    if (!elementValidator.test(element)) {
                        return null;
                    }
                }
                return List.copyOf(list);
            }));
        }

        // -- build ---------------------------------------------------------------------------

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(comments));
            for (ConfigValue<?> value : pending) {
                value.spec = spec;
            }
            pending.clear();
            return spec;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.containsKey(value.getPath())) {
                throw new IllegalArgumentException("Config value " + String.join(".", value.getPath()) + " is defined twice");
            }
            if (pendingComment != null) {
                comments.put(value.getPath(), String.join("\n", pendingComment));
            }
            value.comment = pendingComment == null ? "" : String.join("\n", pendingComment);
            value.translationKey = pendingTranslation;
            pendingComment = null;
            pendingTranslation = null;
            values.put(value.getPath(), value);
            pending.add(value);
            return value;
        }
    }

    /** Converts a parsed value to the type of a default value, or null when it does not fit. */
    @Nullable
    private static Object convertTo(Class<?> type, Object raw) {
        if (type.isInstance(raw)) {
            return raw;
        }
        if (raw instanceof Number n) {
            if (type == Integer.class && n.longValue() == n.doubleValue() && n.longValue() >= Integer.MIN_VALUE
                    && n.longValue() <= Integer.MAX_VALUE) {
                return n.intValue();
            }
            if (type == Long.class && n.longValue() == n.doubleValue()) {
                return n.longValue();
            }
            if (type == Double.class) {
                return n.doubleValue();
            }
            if (type == Float.class) {
                return n.floatValue();
            }
        }
        if (raw instanceof String s && type == Boolean.class) {
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                return Boolean.parseBoolean(s);
            }
        }
        if (List.class.isAssignableFrom(type) && raw instanceof List<?> list) {
            return List.copyOf(list);
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------

    /** One config value: its path, default and, once the spec is loaded, the loaded value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final java.util.function.Function<Object, Object> converter;
        private final Builder parent;
        ModConfigSpec spec;
        String comment = "";
        String translationKey;
        private volatile boolean hasValue;
        private volatile T value;

        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier,
                java.util.function.Function<Object, Object> converter) {
            this.parent = parent;
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.converter = converter;
        }

        public List<String> getPath() {
            return path;
        }

        /** The loaded (or set) value; the default until then. */
        @Override
        public T get() {
            return hasValue ? value : getDefault();
        }

        /** Same as get(): there is no cache to bypass here. */
        public T getRaw() {
            return get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Changes the value in memory. */
        public void set(T value) {
            // NeoForge's set writes into the loaded config, but this one only sets the field, so
            // the next acceptConfig replaces or clears it.
            this.value = value;
            this.hasValue = true;
        }

        /** Nothing is written to disk in the stand-in. */
        public void save() {
        }

        /**
         * Does nothing here because get() reads the field directly; NeoForge's version drops a
         * cached value so the next get() reads the config again.
         */
        public void clearCache() {
        }

        /** The spec this value belongs to (null before build()). */
        public ModConfigSpec getSpec() {
            return spec;
        }

        public String getComment() {
            return comment;
        }

        @Nullable
        public String getTranslationKey() {
            return translationKey;
        }

        /** The builder that defined this value, for chained definitions. */
        public Builder next() {
            return parent;
        }

        @Nullable
        Object convert(Object raw) {
            return converter.apply(raw);
        }

        @SuppressWarnings("unchecked")
        void setLoaded(Object converted) {
            this.value = (T) converted;
            this.hasValue = true;
        }

        void clearLoaded() {
            this.hasValue = false;
            this.value = null;
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier) {
            super(parent, path, defaultSupplier, raw -> convertTo(Boolean.class, raw));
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
        private final int min;
        private final int max;

        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier, int min, int max) {
            // A number outside min..max falls back to the default here, whereas NeoForge clamps it
            // to the nearest bound, so 150 with a range of 0..100 gives 100 there but the default
            // here.
            super(parent, path, defaultSupplier, raw -> {
                Object v = convertTo(Integer.class, raw);
                return v instanceof Integer i && i >= min && i <= max ? i : null;
            });
            this.min = min;
            this.max = max;
        }

        public int getAsInt() {
            return get();
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        private final long min;
        private final long max;

        LongValue(Builder parent, List<String> path, Supplier<Long> defaultSupplier, long min, long max) {
            // Out-of-range longs also fall back to the default instead of being clamped as in
            // NeoForge.
            super(parent, path, defaultSupplier, raw -> {
                Object v = convertTo(Long.class, raw);
                return v instanceof Long l && l >= min && l <= max ? l : null;
            });
            this.min = min;
            this.max = max;
        }

        public long getAsLong() {
            return get();
        }

        public long getMin() {
            return min;
        }

        public long getMax() {
            return max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier, double min, double max) {
            // Out-of-range doubles also fall back to the default instead of being clamped as in
            // NeoForge.
            super(parent, path, defaultSupplier, raw -> {
                Object v = convertTo(Double.class, raw);
                return v instanceof Double d && d >= min && d <= max ? d : null;
            });
            this.min = min;
            this.max = max;
        }

        public double getAsDouble() {
            return get();
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> enumClass;

        EnumValue(Builder parent, List<String> path, Supplier<T> defaultSupplier, Class<T> enumClass,
                List<T> acceptable) {
            super(parent, path, defaultSupplier, raw -> {
                T v = null;
                if (enumClass.isInstance(raw)) {
                    v = enumClass.cast(raw);
                } else if (raw instanceof String s) {
                    for (T constant : enumClass.getEnumConstants()) {
                        if (constant.name().equalsIgnoreCase(s.trim())) {
                            v = constant;
                        }
                    }
                } else if (raw instanceof Number n) {
                    T[] constants = enumClass.getEnumConstants();
                    int ordinal = n.intValue();
                    v = ordinal >= 0 && ordinal < constants.length ? constants[ordinal] : null;
                }
                return v != null && acceptable.contains(v) ? v : null;
            });
            this.enumClass = enumClass;
        }

        public Class<T> getEnumClass() {
            return enumClass;
        }
    }
}
