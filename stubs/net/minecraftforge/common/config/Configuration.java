// Stand-in for Forge 1.12.2's Configuration: a plain text settings file of categories and typed
// keys. A key that is missing is added with its default and comment; numbers are read back
// clamped to their range.
//
// File format:
//   category {
//       # comment
//       I:intKey=1
//       S:listKey <
//           entry
//        >
//   }
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<>();
    private boolean changed;

    /**
     * Unlike Forge, whose constructor loads the file at once, this stub reads nothing until load()
     * is called.
     */
    public Configuration(File file) {
        this.file = file;
    }

    private static class Property {
        char type;
        List<String> values = new ArrayList<>();
        boolean list;
        String comment = "";
    }

    public void load() {
        categories.clear();
        changed = false;
        if (!file.exists()) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
        Map<String, Property> category = null;
        Property openList = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (openList != null) {
                if (line.equals(">")) {
                    openList = null;
                } else if (!line.isEmpty()) {
                    openList.values.add(line);
                }
            } else if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if (line.endsWith("{")) {
                category = categories.computeIfAbsent(line.substring(0, line.length() - 1).trim(), k -> new LinkedHashMap<>());
            } else if (line.equals("}")) {
                category = null;
            } else if (category != null && line.length() > 2 && line.charAt(1) == ':') {
                Property prop = new Property();
                prop.type = line.charAt(0);
                if (line.endsWith("<")) {
                    prop.list = true;
                    openList = prop;
                    category.put(line.substring(2, line.length() - 1).trim(), prop);
                } else if (line.indexOf('=') > 2) {
                    int eq = line.indexOf('=');
                    prop.values.add(line.substring(eq + 1).trim());
                    category.put(line.substring(2, eq).trim(), prop);
                }
            }
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n\n");
        for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
            out.append(category.getKey()).append(" {\n");
            for (Map.Entry<String, Property> entry : category.getValue().entrySet()) {
                Property prop = entry.getValue();
                if (!prop.comment.isEmpty()) {
                    out.append("    # ").append(prop.comment).append('\n');
                }
                out.append("    ").append(prop.type).append(':').append(entry.getKey());
                if (prop.list) {
                    out.append(" <\n");
                    for (String value : prop.values) {
                        out.append("        ").append(value).append('\n');
                    }
                    out.append("     >\n\n");
                } else {
                    out.append('=').append(prop.values.get(0)).append("\n\n");
                }
            }
            out.append("}\n\n");
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
        changed = false;
    }

    private Property get(String name, String category, char type, boolean list, String[] defaults, String comment) {
        Map<String, Property> cat = categories.computeIfAbsent(category, k -> new LinkedHashMap<>());
        Property prop = cat.get(name);
        if (prop == null || prop.type != type || prop.list != list || (!list && prop.values.isEmpty())) {
            prop = new Property();
            prop.type = type;
            prop.list = list;
            prop.values.addAll(Arrays.asList(defaults));
            cat.put(name, prop);
            changed = true;
        }
        prop.comment = comment;
        return prop;
    }

    /**
     * A number key: a value that does not parse reads as the default, and any value is clamped.
     */
    private double getNumber(String name, String category, char type, Number defaultValue, Number minValue, Number maxValue, String comment) {
        Property prop = get(name, category, type, false, new String[] {String.valueOf(defaultValue)},
                comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]");
        double value;
        try {
            value = Double.parseDouble(prop.values.get(0));
        } catch (NumberFormatException e) {
            value = defaultValue.doubleValue();
        }
        return Math.max(minValue.doubleValue(), Math.min(maxValue.doubleValue(), value));
    }

    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        // A stored value such as 2.7 reads here as 2, because the double is cast down; Forge
        // parses integer keys as integers and would return the default instead.
        return (int) getNumber(name, category, 'I', defaultValue, minValue, maxValue, comment);
    }

    public float getFloat(String name, String category, float defaultValue, float minValue, float maxValue, String comment) {
        return (float) getNumber(name, category, 'S', defaultValue, minValue, maxValue, comment);
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        Property prop = get(name, category, 'B', false, new String[] {String.valueOf(defaultValue)},
                comment + " [default: " + defaultValue + "]");
        String value = prop.values.get(0);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    public String[] getStringList(String name, String category, String[] defaultValues, String comment) {
        Property prop = get(name, category, 'S', true, defaultValues,
                comment + " [default: " + Arrays.toString(defaultValues) + "]");
        return prop.values.toArray(new String[0]);
    }
}
