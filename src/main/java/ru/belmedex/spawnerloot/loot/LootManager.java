/*
 * Holds the per-mob drop lists read from loot_tables.json and combines them with automatic,
 * fallback and extra drops into what a spawner delivers. init must run before any roll: it points
 * at the file in the config directory, writes a default file if none exists and refills the static
 * JSON_LOOT map. generateLoot runs once per spawn cycle. It finds an output inventory, rolls loot
 * through rollLoot and rollLootOnce using the spawner's progression, and may add a soul. It then
 * inserts the items and records stats and progression XP.
 */
package ru.belmedex.spawnerloot.loot;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.items.IItemHandler;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;
import ru.belmedex.spawnerloot.util.ChestFinder;
import ru.belmedex.spawnerloot.util.InventoryUtils;
import ru.belmedex.spawnerloot.util.SpawnerProgression;
import ru.belmedex.spawnerloot.util.SpawnerStats;

public class LootManager {
    /**
     * Keys are lower-cased mob ids, and a mob is present only if it has at least one entry with an
     * item. The map is not synchronized; init fills it and rollLootOnce reads it.
     */
    private static final Map<String, List<LootEntry>> JSON_LOOT = new HashMap<String, List<LootEntry>>();

    private static File lootFile;

    public static void init(SpawnerLootConfig config) {
        lootFile = new File(config.getConfigDir(), "loot_tables.json");
        // Clearing first means a repeated init replaces earlier entries rather than merging with
        // them. A load that fails partway keeps only the mobs read before the failure.
        JSON_LOOT.clear();

        if (!lootFile.exists()) {
            writeDefaultLootFile();
        }

        loadLootFile();

        if (SpawnerLoot.CONFIG.debugLog) {
            System.out.println("[SpawnerLoot] Loaded JSON loot for " + JSON_LOOT.size() + " mobs.");
            System.out.println("[SpawnerLoot] Auto loot tables: " + SpawnerLoot.CONFIG.useAutoLootTables);
        }
    }

    private static void loadLootFile() {
        try (Reader reader = new InputStreamReader(new FileInputStream(lootFile), StandardCharsets.UTF_8)) {
            JsonElement rootElement = new JsonParser().parse(reader);
            // A root that is not a JSON object loads nothing; parse errors land in the catch below
            // and are logged.
            if (rootElement == null || !rootElement.isJsonObject()) {
                return;
            }

            JsonObject root = rootElement.getAsJsonObject();
            for (Map.Entry<String, JsonElement> mobEntry : root.entrySet()) {
                // Keys are lower-cased here and in rollLootOnce, so lookups ignore case; two keys
                // that differ only in case collapse, and the later one replaces the earlier.
                String mobId = mobEntry.getKey().toLowerCase(Locale.ROOT);
                JsonElement value = mobEntry.getValue();

                if (!value.isJsonArray()) {
                    continue;
                }

                List<LootEntry> entries = new ArrayList<LootEntry>();
                for (JsonElement lootElement : value.getAsJsonArray()) {
                    if (!lootElement.isJsonObject()) {
                        continue;
                    }

                    JsonObject obj = lootElement.getAsJsonObject();

                    String item = getString(obj, "item", "");
                    int meta = getInt(obj, "meta", 0);
                    int min = getInt(obj, "min", 1);
                    // max defaults to the min just read, so an entry that gives only min drops a
                    // fixed count.
                    int max = getInt(obj, "max", min);
                    double chance = getDouble(obj, "chance", 1.0D);

                    // Entries without an item are skipped silently. A field of the wrong type
                    // throws, and the catch then abandons the rest of the file.
                    if (!item.isEmpty()) {
                        entries.add(new LootEntry(item, meta, min, max, chance));
                    }
                }

                // Mobs with no usable entries are left out, so rollLootOnce gets null for them and
                // skips the JSON step.
                if (!entries.isEmpty()) {
                    JSON_LOOT.put(mobId, entries);
                }
            }
        } catch (Exception e) {
            System.out.println("[SpawnerLoot] Failed to load loot_tables.json: " + e.getMessage());
        }
    }

    /**
     * Each getter falls back to def when the key is absent or holds JSON null.
     */
    private static String getString(JsonObject obj, String key, String def) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : def;
    }

    private static int getInt(JsonObject obj, String key, int def) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsInt() : def;
    }

    private static double getDouble(JsonObject obj, String key, double def) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsDouble() : def;
    }

    /**
     * Builds an entry for minecraft:experience_bottle with a count of exactly 1 and the given
     * chance.
     */
    private static LootEntry xp(double chance) {
        return new LootEntry("minecraft:experience_bottle", 0, 1, 1, chance);
    }

    /**
     * Arrays.asList gives a fixed-size list; these default lists are only read when the file is
     * written.
     */
    private static void add(Map<String, List<LootEntry>> map, String mobId, LootEntry... entries) {
        map.put(mobId.toLowerCase(Locale.ROOT), Arrays.asList(entries));
    }

    private static Map<String, List<LootEntry>> createDefaultJsonLoot() {
        // A LinkedHashMap keeps the written file in the order the mobs are added below.
        Map<String, List<LootEntry>> defaults = new LinkedHashMap<String, List<LootEntry>>();

        add(defaults, "minecraft:zombie", xp(1.00D));
        add(defaults, "minecraft:skeleton", xp(1.00D));
        add(defaults, "minecraft:creeper", xp(1.00D));
        add(defaults, "minecraft:spider", xp(1.00D));
        add(defaults, "minecraft:enderman", xp(1.00D));
        add(defaults, "minecraft:blaze", xp(1.00D));
        add(defaults, "minecraft:slime", xp(1.00D));
        add(defaults, "minecraft:magma_cube", xp(1.00D));
        add(defaults, "minecraft:witch", xp(1.00D));

        return defaults;
    }

    /**
     * init calls this only when the file is missing, so an existing file is never overwritten by
     * init.
     */
    private static void writeDefaultLootFile() {
        Map<String, List<LootEntry>> defaults = createDefaultJsonLoot();
        JsonObject root = new JsonObject();

        for (Map.Entry<String, List<LootEntry>> mob : defaults.entrySet()) {
            JsonArray array = new JsonArray();
            for (LootEntry entry : mob.getValue()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("item", entry.itemId);
                obj.addProperty("meta", entry.meta);
                obj.addProperty("min", entry.min);
                obj.addProperty("max", entry.max);
                obj.addProperty("chance", entry.chance);
                array.add(obj);
            }
            root.add(mob.getKey(), array);
        }

        // A write failure is only logged; loadLootFile then fails to open the file and JSON_LOOT
        // stays empty.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(lootFile), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
            System.out.println("[SpawnerLoot] Created default loot_tables.json");
        } catch (Exception e) {
            System.out.println("[SpawnerLoot] Failed to create loot_tables.json: " + e.getMessage());
        }
    }

    /**
     * Runs one roll of the pipeline in order: allow check, automatic table loot, built-in fallback
     * only if nothing was produced yet, JSON entries, then the optional extra item. A null id
     * becomes the empty string before the allow check and the generators see it.
     */
    private static List<ItemStack> rollLootOnce(World world, Random random, String mobId, int progressionLevel, int prestige) {
        String key = mobId == null ? "" : mobId.toLowerCase(Locale.ROOT);
        List<ItemStack> result = new ArrayList<ItemStack>();

        if (!SpawnerLoot.CONFIG.isMobAllowed(key)) {
            if (SpawnerLoot.CONFIG.debugLog) {
                System.out.println("[SpawnerLoot] Mob blocked by whitelist/blacklist: " + key);
            }
            return result;
        }

        // Luck derived from the spawner's level and prestige feeds the loot context.
        if (SpawnerLoot.CONFIG.useAutoLootTables) {
            result.addAll(AutoLootGenerator.generate(world, random, key, SpawnerProgression.getLuck(progressionLevel, prestige)));
        }

        // Because this depends on result being empty, the fallback also runs whenever automatic
        // tables are switched off.
        if (result.isEmpty() && SpawnerLoot.CONFIG.useBuiltinFallbackLoot) {
            List<ItemStack> fallback = FallbackLootGenerator.generate(random, key);
            if (!fallback.isEmpty()) {
                result.addAll(fallback);
                if (SpawnerLoot.CONFIG.debugLog) {
                    System.out.println("[SpawnerLoot] Used builtin fallback loot for " + key);
                }
            }
        }

        // JSON entries add to whatever the earlier steps produced. The rare-drop bonus raises each
        // entry's chance before LootEntry clamps it to at most 1.
        if (SpawnerLoot.CONFIG.addJsonLoot) {
            List<LootEntry> jsonEntries = JSON_LOOT.get(key);
            if (jsonEntries != null) {
                for (LootEntry entry : jsonEntries) {
                    ItemStack stack = entry.createStack(random, SpawnerProgression.getRareDropBonus(progressionLevel, prestige));
                    if (!stack.func_190926_b()) {
                        result.add(stack);
                    }
                }
            }
        }

        // Needs both the flag and its own chance roll; a chance of 1 or more always passes, since
        // nextDouble is below 1.
        if (SpawnerLoot.CONFIG.alwaysAddExperienceBottle &&
                random.nextDouble() <= SpawnerLoot.CONFIG.experienceBottleChance) {
            result.add(new ItemStack(Items.field_151062_by, 1));
        }

        return result;
    }

    /**
     * Same as the five-argument form with progression level 0.
     */
    public static List<ItemStack> rollLoot(World world, Random random, String mobId, int multiplier) {
        return rollLoot(world, random, mobId, multiplier, 0);
    }

    /**
     * Same as the full form with prestige 0.
     */
    public static List<ItemStack> rollLoot(World world, Random random, String mobId, int multiplier, int progressionLevel) {
        return rollLoot(world, random, mobId, multiplier, progressionLevel, 0);
    }

    public static List<ItemStack> rollLoot(World world, Random random, String mobId, int multiplier, int progressionLevel, int prestige) {
        // A multiplier below 1 still gives one base roll, and progression adds extra rolls; for
        // example, multiplier 3 with 2 extra rolls runs rollLootOnce five times.
        int rolls = Math.max(1, multiplier) + SpawnerProgression.getExtraRolls(progressionLevel, prestige);
        List<ItemStack> result = new ArrayList<ItemStack>();

        for (int i = 0; i < rolls; i++) {
            result.addAll(rollLootOnce(world, random, mobId, progressionLevel, prestige));
        }

        // The amount bonus is applied once to the merged list, after all rolls.
        applyLootAmountBonus(result, random, progressionLevel, prestige);
        return result;
    }

    /**
     * Grows each non-empty stack in place by bonus times its count, granting the fractional part
     * by chance. For example, a count of 3 with bonus 0.5 gives 1.5: one extra always, plus a
     * second with probability 0.5, so 4 or 5 before the cap.
     */
    private static void applyLootAmountBonus(List<ItemStack> stacks, Random random, int progressionLevel, int prestige) {
        double bonus = SpawnerProgression.getLootAmountBonus(progressionLevel, prestige);
        if (bonus <= 0.0D || stacks == null || stacks.isEmpty()) {
            return;
        }

        for (ItemStack stack : stacks) {
            if (stack == null || stack.func_190926_b()) {
                continue;
            }

            int current = stack.func_190916_E();
            double extraRaw = current * bonus;
            int extra = (int) Math.floor(extraRaw);
            double remainder = extraRaw - extra;

            if (random.nextDouble() < remainder) {
                extra++;
            }

            if (extra <= 0) {
                continue;
            }

            // The total is capped at the stack's maximum size (at least 1), so a stack already
            // full is left unchanged and stacks are never split.
            int max = Math.max(1, stack.func_77976_d());
            stack.func_190920_e(Math.min(max, current + extra));
        }
    }

    /**
     * When no output inventory is found or the rolls come out empty, the method returns early and
     * records no stats or XP.
     */
    public static void generateLoot(World world, BlockPos spawnerPos, String mobId, String tier) {
        IItemHandler output = ChestFinder.findOutput(world, spawnerPos);
        if (output == null) {
            return;
        }

        // The tile entity at the spawner position goes unchecked to SpawnerProgression and
        // SpawnerStats.
        TileEntity spawner = world.func_175625_s(spawnerPos);
        SpawnerProgression.Snapshot progression = SpawnerProgression.get(spawner);

        int multiplier = SpawnerLoot.CONFIG.getLootMultiplier(tier);
        List<ItemStack> loot = rollLoot(world, world.field_73012_v, mobId, multiplier, progression.level, progression.prestige);

        if (loot.isEmpty()) {
            return;
        }

        boolean soulDuplicated = false;
        if (SpawnerLoot.CONFIG.soulDuplicationEnabled) {
            // The tier chance and the progression bonus add up; for example, 0.05 plus 0.02 gives
            // a 7% roll. An added soul counts as loot for the insertion steps below.
            double chance = SpawnerLoot.CONFIG.getSoulChance(tier) + SpawnerProgression.getSoulChanceBonus(progression.level, progression.prestige);
            if (chance > 0.0D && world.field_73012_v.nextDouble() <= chance) {
                ItemStack soul = SoulDuplicationGenerator.createSoul(mobId);
                if (!soul.func_190926_b()) {
                    loot.add(soul);
                    soulDuplicated = true;
                }
            }
        }

        // In this mode, an output that cannot take everything skips the whole cycle before
        // anything is inserted.
        if (SpawnerLoot.CONFIG.requireOutputInventory && !InventoryUtils.canInsertAll(output, loot)) {
            return;
        }

        // Insertion stops at the first stack that does not fit. Stacks already inserted stay in
        // the inventory, and the cycle records no stats or XP.
        for (ItemStack stack : loot) {
            if (!InventoryUtils.insertStack(output, stack)) {
                return;
            }
        }

        // itemCount sums stack sizes after the amount bonus, while loot.size() counts stacks,
        // including any soul.
        int itemCount = 0;
        for (ItemStack stack : loot) {
            if (stack != null && !stack.func_190926_b()) {
                itemCount += stack.func_190916_E();
            }
        }
        SpawnerStats.addCycle(spawner, loot.size(), itemCount, soulDuplicated ? 1 : 0);
        // Progression XP is added only after every stack was inserted, and the soul result is
        // passed along with it.
        SpawnerProgression.AddResult xpResult = SpawnerProgression.addXp(spawner, world.field_73012_v, true, soulDuplicated);

        if (SpawnerLoot.CONFIG.debugLog) {
            System.out.println("[SpawnerLoot] Generated " + loot.size() + " stacks / " + itemCount + " items for " + mobId
                    + " tier=" + tier + " multiplier=x" + multiplier
                    + " level=" + progression.level + " prestige=" + progression.prestige
                    + " xp+" + xpResult.xpGained + " soul=" + soulDuplicated + " at " + spawnerPos);
        }
    }
}
