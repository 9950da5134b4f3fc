// Stand-in for Forge's ForgeConfigSpec: typed values with defaults, ranges and validators, read from and written
// to a plain TOML file (flat keys, numbers, booleans, strings and string lists) by the stand-in host.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** Reads the file (creating or correcting it from the defaults as needed); called by the host. */
    public void load(Path file) {
        this.file = file;
        Map<String, String> raw = new LinkedHashMap<>();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String t = line.trim();
                    int eq = t.indexOf('=');
                    // Keys are read one line at a time and table headers are skipped, so TOML
                    // tables and arrays written across several lines are not read here as they are
                    // in Forge.
                    if (t.isEmpty() || t.startsWith("#") || t.startsWith("[") || eq < 0) continue;
                    raw.put(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean corrected = !Files.exists(file);
        for (ConfigValue<?> v : values) {
            String text = raw.get(v.path);
            corrected |= !v.read(text);
        }
        if (corrected) save();
    }

    public void save() {
        if (file == null) throw new IllegalStateException("Config is not loaded");
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> v : values) {
            for (String c : v.comment) out.append("#").append(c).append('\n');
            out.append(v.path).append(" = ").append(write(v.value)).append("\n\n");
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String write(Object value) {
        if (value instanceof String s) return quote(s);
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object o : list) parts.add(write(o));
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(value);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String unquote(String s) {
        if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) return null;
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            // A backslash keeps the next character as it is, so \n reads as n, unlike TOML
            // escapes.
            if (c == '\\' && i + 1 < s.length() - 1) c = s.charAt(++i);
            b.append(c);
        }
        return b.toString();
    }

    private static List<String> readList(String s) {
        if (!s.startsWith("[") || !s.endsWith("]")) return null;
        List<String> items = new ArrayList<>();
        String body = s.substring(1, s.length() - 1).trim();
        int i = 0;
        while (i < body.length()) {
            char c = body.charAt(i);
            if (c == ',' || c == ' ') {
                i++;
                continue;
            }
            // Only quoted strings are read as list items; a TOML array of numbers is rejected
            // here.
            if (c != '"') return null;
            int j = i + 1;
            while (j < body.length() && (body.charAt(j) != '"' || body.charAt(j - 1) == '\\')) j++;
            if (j >= body.length()) return null;
            items.add(unquote(body.substring(i, j + 1)));
            i = j + 1;
        }
        return items;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        final List<String> comment;
        final T defaultValue;
        final Predicate<Object> validator;
        ForgeConfigSpec spec;
        T value;

        ConfigValue(String path, List<String> comment, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        /** Takes the file's text for this key; false when it was missing or invalid and the default was kept. */
        @SuppressWarnings("unchecked")
        boolean read(String text) {
            value = defaultValue;
            if (text == null) return false;
            Object parsed;
            try {
                if (defaultValue instanceof Boolean) {
                    parsed = text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
                } else if (defaultValue instanceof Integer) {
                    parsed = Integer.parseInt(text);
                } else if (defaultValue instanceof Long) {
                    parsed = Long.parseLong(text);
                } else if (defaultValue instanceof Double) {
                    parsed = Double.parseDouble(text);
                } else if (defaultValue instanceof List) {
                    parsed = readList(text);
                } else {
                    parsed = unquote(text);
                }
            } catch (NumberFormatException e) {
                parsed = null;
            }
            if (parsed == null || !validator.test(parsed)) return false;
            value = (T) parsed;
            return true;
        }

        public String getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, List<String> comment, Boolean defaultValue) {
            super(path, comment, defaultValue, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, List<String> comment, Integer defaultValue, int min, int max) {
            super(path, comment, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(String path, List<String> comment, Long defaultValue, long min, long max) {
            super(path, comment, defaultValue, o -> o instanceof Long l && l >= min && l <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, List<String> comment, Double defaultValue, double min, double max) {
            super(path, comment, defaultValue, o -> o instanceof Double d && d >= min && d <= max);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> prefix = new ArrayList<>();
        private List<String> comment = new ArrayList<>();

        public Builder comment(String... lines) {
            comment = new ArrayList<>(List.of(lines));
            return this;
        }

        public Builder push(String path) {
            prefix.add(path);
            return this;
        }

        public Builder pop() {
            prefix.remove(prefix.size() - 1);
            return this;
        }

        private String key(String path) {
            List<String> parts = new ArrayList<>(prefix);
            parts.add(path);
            return String.join(".", parts);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new ArrayList<>();
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(key(path), comment, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(key(path), comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(key(path), comment, defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(key(path), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(path), comment, defaultValue, min, max));
        }

        /**
         * An empty list in the file is kept here, while Forge's defineList replaces it with the
         * default.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(List.of(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(key(String.join(".", path)), comment, defaultSupplier.get(),
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }
}
