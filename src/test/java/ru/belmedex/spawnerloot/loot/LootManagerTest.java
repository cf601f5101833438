/*
 * Writes loot_tables.json into the config folder of a temporary directory, loads it with
 * LootManager.init, and rolls loot for mob ids. describe turns the results into "registry:meta x
 * count" tokens. Before each test, a fresh config turns off auto tables, the built-in fallback and
 * the extra bottle, so that results come only from the JSON unless a test turns one back on.
 */
package ru.belmedex.spawnerloot.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.minecraft.init.Bootstrap;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;

class LootManagerTest {
    @TempDir
    Path dir;

    private final WorldServer world = new WorldServer(0);
    private final Random random = new Random(7L);

    @BeforeEach
    void onlyJsonLoot() {
        // Each test gets a new config object, because SpawnerLoot.CONFIG is static and other tests
        // change its fields.
        Bootstrap.func_151354_b();
        SpawnerLoot.CONFIG = new SpawnerLootConfig(dir.toFile());
        SpawnerLoot.CONFIG.useAutoLootTables = false;
        SpawnerLoot.CONFIG.useBuiltinFallbackLoot = false;
        SpawnerLoot.CONFIG.alwaysAddExperienceBottle = false;
    }

    /**
     * init must follow the config setup, because the folder comes from the config's directory and
     * is created first, since the temporary directory starts empty.
     */
    private void init(String json) throws Exception {
        File folder = SpawnerLoot.CONFIG.getConfigDir();
        folder.mkdirs();
        Files.write(new File(folder, "loot_tables.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        LootManager.init(SpawnerLoot.CONFIG);
    }

    private static String describe(List<ItemStack> stacks) {
        StringBuilder out = new StringBuilder();
        for (ItemStack stack : stacks) {
            out.append(stack.func_77973_b().getRegistryName()).append(':').append(stack.func_77960_j()).append('x').append(stack.func_190916_E()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    void readsLootTablesJson() throws Exception {
        // "MINECRAFT:Creeper" is found below as "minecraft:creeper", so keys are matched in
        // lowercase. The bare entry gives meta 0 and count 1. "test:unusable" holds an empty item,
        // a number and an object with no item, and each is skipped. "test:object" is an object
        // rather than a list.
        init("{\"MINECRAFT:Creeper\": [{\"item\": \"minecraft:bone\"}],"
                + " \"test:defaults\": [{\"item\": \"minecraft:stick\", \"min\": 2, \"meta\": 3}],"
                + " \"test:unusable\": [{\"item\": \"\"}, 5, {\"meta\": 1}],"
                + " \"test:object\": {\"item\": \"minecraft:bone\"},"
                + " \"test:wrongtype\": [{\"item\": \"minecraft:bone\", \"min\": \"lots\"}],"
                + " \"test:after\": [{\"item\": \"minecraft:bone\"}]}");
        assertEquals("minecraft:bone:0x1", describe(LootManager.rollLoot(world, random, "minecraft:creeper", 1)));
        assertEquals("minecraft:stick:3x2", describe(LootManager.rollLoot(world, random, "test:defaults", 1)));
        assertEquals("", describe(LootManager.rollLoot(world, random, "test:unusable", 1)));
        assertEquals("", describe(LootManager.rollLoot(world, random, "test:object", 1)));
        // A value of the wrong type ends the load: mobs after it are not read.
        assertEquals("", describe(LootManager.rollLoot(world, random, "test:wrongtype", 1)));
        assertEquals("", describe(LootManager.rollLoot(world, random, "test:after", 1)));
    }

    @Test
    void fallbackFillsInOnlyWhenAutoLootIsEmpty() throws Exception {
        // The temporary config folder has no auto tables to use, so the results depend only on the
        // two flags set here.
        init("{}");
        // The fallback item is registered only in this test, so its stacks can show up only once
        // the fallback is on.
        Bootstrap.register(new Item().setRegistryName("thermalfoundation", "material"));
        SpawnerLoot.CONFIG.useAutoLootTables = true;
        assertEquals("", describe(LootManager.rollLoot(world, random, "thermalfoundation:blizz", 1)));
        SpawnerLoot.CONFIG.useBuiltinFallbackLoot = true;
        assertTrue(describe(LootManager.rollLoot(world, random, "thermalfoundation:blizz", 1)).startsWith("thermalfoundation:material:2048x1"));
        // A mob whose own table drops something gets no fallback.
        assertTrue(describe(LootManager.rollLoot(world, random, "minecraft:skeleton", 1)).indexOf("thermalfoundation") < 0);
    }

    @Test
    void rollsAtLeastOnceAndAddsExtraRolls() throws Exception {
        init("{\"test:one\": [{\"item\": \"minecraft:bone\"}]}");
        // A roll count of 0 is raised to one roll, and 3 gives three stacks for this one-entry
        // table.
        assertEquals(1, LootManager.rollLoot(world, random, "test:one", 0).size());
        assertEquals(3, LootManager.rollLoot(world, random, "test:one", 3).size());
        // Level 50 adds one extra roll, so 3 becomes 4.
        assertEquals(4, LootManager.rollLoot(world, random, "test:one", 3, 50).size());
    }

    @Test
    void lootAmountBonusStopsAtMaxStackSize() throws Exception {
        init("{\"test:pearl\": [{\"item\": \"minecraft:ender_pearl\", \"min\": 10}],"
                + " \"test:stick\": [{\"item\": \"minecraft:stick\", \"min\": 10}]}");
        // Level 100 at prestige 5 adds about 3.96 times the count.
        for (ItemStack stack : LootManager.rollLoot(world, random, "test:pearl", 1, 100, 5)) {
            // Ender pearls stack to 16, so 10 raised by the bonus is capped at 16.
            assertEquals(16, stack.func_190916_E());
        }
        for (ItemStack stack : LootManager.rollLoot(world, random, "test:stick", 1, 100, 5)) {
            // 10 plus about 39.6 is about 49.6, which is under 64 for sticks, so the test accepts
            // either 49 or 50.
            assertTrue(stack.func_190916_E() == 49 || stack.func_190916_E() == 50, "count " + stack.func_190916_E());
        }
    }
}
