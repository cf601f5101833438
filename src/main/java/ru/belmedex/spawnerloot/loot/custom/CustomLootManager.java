/*
 * Loads per-mob custom drop rules from JSON files in the config folder and rolls item stacks from
 * them. reload scans the custom_loot directory, skipping any file whose name starts with an
 * underscore (including the generated example), and parseRule checks each rule and its entries
 * before storing it in RULES under the lowercased mob id. getRule triggers the first reload
 * lazily, and roll turns a rule into stacks using each entry's chance and count range. A later
 * rule for the same mob id replaces an earlier one, because the map put overwrites.
 */
package ru.belmedex.spawnerloot.loot.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import ru.belmedex.spawnerloot.SpawnerLoot;

public final class CustomLootManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, MobRule> RULES = new ConcurrentHashMap<>();
    /**
     * Set to true even when loading fails, so getRule does not rescan a broken directory on every
     * call.
     */
    private static volatile boolean loaded = false;

    private CustomLootManager() {}

    public static synchronized void reload() {
        // Clearing first means rules from deleted or renamed files disappear on reload.
        RULES.clear();
        Path dir = FMLPaths.CONFIGDIR.get().resolve("spawnerloot").resolve("custom_loot");
        try {
            Files.createDirectories(dir);
            writeExampleIfMissing(dir.resolve("_example.json"));
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
                for (Path file : stream) {
                    // The underscore prefix keeps _example.json and similar files from being
                    // loaded as real rules.
                    if (file.getFileName().toString().startsWith("_")) continue;
                    loadFile(file);
                }
            }
            loaded = true;
            SpawnerLoot.LOGGER.info("Loaded {} custom loot rule(s) from {}", RULES.size(), dir);
        } catch (Throwable t) {
            loaded = true;
            SpawnerLoot.LOGGER.error("Failed loading custom loot directory {}", dir, t);
        }
    }

    private static void ensureLoaded() {
        if (!loaded) reload();
    }

    public static MobRule getRule(String mobId) {
        ensureLoaded();
        if (mobId == null) return null;
        // The id is trimmed and lowercased the same way parseRule normalises keys, so
        // "Minecraft:Zombie " still matches "minecraft:zombie".
        return RULES.get(mobId.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Each entry is tried independently, so several entries can drop at once; the bonus only
     * raises rare entries and a negative bonus is ignored. For example, a rare entry with chance
     * 0.005 and rareBonus 0.01 ends up at 0.015, and the result is clamped to 0..1.
     */
    public static List<ItemStack> roll(MobRule rule, Random random, double rareBonus) {
        if (rule == null || random == null || rule.entries.isEmpty()) return Collections.emptyList();
        List<ItemStack> out = new ArrayList<>();
        for (LootEntry entry : rule.entries) {
            double chance = entry.chance;
            if (entry.rare) chance += Math.max(0D, rareBonus);
            chance = Math.max(0D, Math.min(1D, chance));
            if (random.nextDouble() > chance) continue;
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.item));
            // Items that were valid at load time but are no longer registered are skipped here.
            if (item == null || item.getRegistryName() == null) continue;
            int min = Math.max(1, entry.min);
            int max = Math.max(min, entry.max);
            // For min 1 and max 3 this is 1 + nextInt(3), giving 1 to 3; min 0 becomes 1, and max
            // below min collapses to exactly min.
            int count = min + (max > min ? random.nextInt((max - min) + 1) : 0);
            ItemStack stack = new ItemStack(item, count);
            if (!stack.func_190926_b()) out.add(stack);
        }
        return out;
    }

    /**
     * An error anywhere in a file only skips the rest of that file; rules already stored from
     * earlier array elements stay in RULES.
     */
    private static void loadFile(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonElement root = new JsonParser().parse(reader);
            // A file may hold a single rule object or an array of rules
            if (root.isJsonArray()) {
                for (JsonElement el : root.getAsJsonArray()) {
                    parseRule(el, file);
                }
            } else {
                parseRule(root, file);
            }
        } catch (Throwable t) {
            SpawnerLoot.LOGGER.error("Failed parsing custom loot file {}", file, t);
        }
    }

    private static void parseRule(JsonElement element, Path file) {
        if (!element.isJsonObject()) return;
        JsonObject obj = element.getAsJsonObject();
        String mob = str(obj, "mob", "").trim().toLowerCase(Locale.ROOT);
        // Mob ids need a namespace separator, so a bare "zombie" is rejected.
        if (mob.isEmpty() || !mob.contains(":")) {
            SpawnerLoot.LOGGER.warn("Ignoring custom loot rule without valid mob id in {}", file);
            return;
        }
        Mode mode;
        try {
            // Mode defaults to ADD when absent and is matched case-insensitively.
            mode = Mode.valueOf(str(obj, "mode", "ADD").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            SpawnerLoot.LOGGER.warn("Ignoring custom loot rule for {} with invalid mode in {}", mob, file);
            return;
        }
        List<LootEntry> entries = new ArrayList<>();
        // A missing or non-array entries field still stores the rule with no entries, and roll
        // returns an empty list for it.
        JsonArray arr = obj.has("entries") && obj.get("entries").isJsonArray() ? obj.getAsJsonArray("entries") : new JsonArray();
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject e = el.getAsJsonObject();
            String item = str(e, "item", "").trim().toLowerCase(Locale.ROOT);
            if (item.isEmpty() || !item.contains(":")) continue;
            ResourceLocation id;
            try {
                // The constructor can throw on characters that are illegal in an id; such entries
                // are skipped silently.
                id = new ResourceLocation(item);
            } catch (Throwable ignored) {
                continue;
            }
            if (!ForgeRegistries.ITEMS.containsKey(id)) {
                SpawnerLoot.LOGGER.warn("Custom loot item {} for mob {} does not exist; skipping", item, mob);
                continue;
            }
            // The defaults mean an entry with only an item always drops exactly one; raw values
            // are stored unclamped and roll applies the limits.
            double chance = number(e, "chance", 1D);
            int min = integer(e, "min", 1);
            int max = integer(e, "max", min);
            boolean rare = bool(e, "rare", false);
            entries.add(new LootEntry(item, chance, min, max, rare));
        }
        RULES.put(mob, new MobRule(mob, mode, entries));
    }

    /**
     * Each helper returns the default when the key is missing or the value has the wrong JSON
     * type, because getAs* throws and the catch absorbs it.
     */
    private static String str(JsonObject o, String k, String d) { try { return o.has(k) ? o.get(k).getAsString() : d; } catch (Throwable t) { return d; } }
    private static double number(JsonObject o, String k, double d) { try { return o.has(k) ? o.get(k).getAsDouble() : d; } catch (Throwable t) { return d; } }
    private static int integer(JsonObject o, String k, int d) { try { return o.has(k) ? o.get(k).getAsInt() : d; } catch (Throwable t) { return d; } }
    private static boolean bool(JsonObject o, String k, boolean d) { try { return o.has(k) ? o.get(k).getAsBoolean() : d; } catch (Throwable t) { return d; } }

    private static void writeExampleIfMissing(Path file) throws IOException {
        if (Files.exists(file)) return;
        String example = "{\n"
                + "  \"mob\": \"alexsmobs:sunbird\",\n"
                + "  \"mode\": \"FALLBACK\",\n"
                + "  \"entries\": [\n"
                + "    { \"item\": \"minecraft:gold_nugget\", \"chance\": 0.25, \"min\": 1, \"max\": 3, \"rare\": false },\n"
                + "    { \"item\": \"minecraft:gold_ingot\", \"chance\": 0.005, \"min\": 1, \"max\": 1, \"rare\": true }\n"
                + "  ]\n"
                + "}\n";
        // CREATE_NEW refuses to overwrite; if the file appears after the exists check, the
        // exception ends the whole reload through its catch.
        try (Writer writer = Files.newBufferedWriter(file, StandardOpenOption.CREATE_NEW)) {
            writer.write(example);
        }
    }

    public enum Mode { ADD, FALLBACK, OVERRIDE }

    public static final class MobRule {
        public final String mob;
        public final Mode mode;
        public final List<LootEntry> entries;
        private MobRule(String mob, Mode mode, List<LootEntry> entries) {
            this.mob = mob;
            this.mode = mode;
            // Callers get a read-only view, so they cannot change the entries through the rule.
            this.entries = Collections.unmodifiableList(entries);
        }
    }

    public static final class LootEntry {
        public final String item;
        public final double chance;
        public final int min;
        public final int max;
        public final boolean rare;
        private LootEntry(String item, double chance, int min, int max, boolean rare) {
            this.item = item;
            this.chance = chance;
            this.min = min;
            this.max = max;
            this.rare = rare;
        }
    }
}
