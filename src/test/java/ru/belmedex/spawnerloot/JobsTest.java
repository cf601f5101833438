/*
 * Drives the mod end to end through TestServer: each test starts a server on a fresh temporary
 * game directory, types command lines as console or player, and checks the printed text, the tile
 * data or the files on disk. Some lines set up the world ("spawner", "chest", "give", "nbt", "op",
 * "look"), "tick" advances time, and "show" or "click" prints results. Loot assertions depend on
 * the fixed random seed TestServer sets. The first test edits the written config and JSON and then
 * starts a second server on the same directory, so both files carry over between starts.
 */
package ru.belmedex.spawnerloot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.ModelLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.belmedex.spawnerloot.item.ModItems;
import ru.belmedex.spawnerloot.util.SpawnerProgression;
import ru.belmedex.spawnerloot.util.SpawnerStats;

/**
 * One test for each job of the mod, run through the stand-in server as a player or owner would.
 */
class JobsTest {
    @TempDir
    Path dir;

    @Test
    void configFilesAreWrittenAndEditsTakeEffect() throws Exception {
        // The first start has no config folder yet, so both files are written with their defaults,
        // and the rest of the test reads them back.
        new TestServer(dir);
        Path cfg = dir.resolve("config/spawnerloot/spawnerloot.cfg");
        Path json = dir.resolve("config/spawnerloot/loot_tables.json");
        String written = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
        assertTrue(written.contains("I:basicIntervalTicks=200"));
        assertTrue(written.contains("B:debugLog=false"));
        assertTrue(written.contains("S:mobWhitelist <"));
        JsonObject loot = new JsonParser().parse(new String(Files.readAllBytes(json), StandardCharsets.UTF_8)).getAsJsonObject();
        // The default JSON holds nine mob keys, the witch among them.
        assertEquals(9, loot.size());
        assertTrue(loot.has("minecraft:witch"));

        // 5 is below the range, so it reads as 20 ticks: 1 second.
        Files.write(cfg, written.replace("I:basicIntervalTicks=200", "I:basicIntervalTicks=5").getBytes(StandardCharsets.UTF_8));
        // The table has only "min": 3, so the debug line below shows x3, because the count range
        // is raised to its minimum.
        String creeperOnly = "{\"minecraft:creeper\": [{\"item\": \"minecraft:nether_star\", \"min\": 3}]}";
        Files.write(json, creeperOnly.getBytes(StandardCharsets.UTF_8));
        // The second start on the same directory must read the edited files rather than write new
        // ones; the next assertion checks that the JSON is left byte for byte as written.
        TestServer next = new TestServer(dir);
        assertEquals(creeperOnly, new String(Files.readAllBytes(json), StandardCharsets.UTF_8));
        String debug = next.run("spawner 0 64 0 minecraft:creeper BASIC", "/slr debug 0 64 0");
        assertTrue(debug.contains("(1.0 sec, rolls x1)"), debug);
        assertTrue(debug.contains("minecraft:nether_star:0 §7x3"), debug);

        // An empty object leaves no JSON loot, so after "/slr reload" the star must vanish from
        // the debug output without a restart.
        Files.write(json, "{}".getBytes(StandardCharsets.UTF_8));
        String reloaded = next.run("/slr reload", "/slr debug 0 64 0");
        assertTrue(reloaded.contains("§aSpawnerLoot config and JSON loot reloaded."));
        assertFalse(reloaded.contains("nether_star"), reloaded);
    }

    @Test
    void analyzerItemIsRegisteredWithItsModelAndName() throws Exception {
        new TestServer(dir);
        // Looking the item up by its registry name must return the very instance held in ModItems,
        // not a copy.
        Item analyzer = Item.field_150901_e.func_82594_a(new ResourceLocation("spawnerloot:spawner_analyzer"));
        assertSame(ModItems.SPAWNER_ANALYZER, analyzer);
        assertEquals(1, new ItemStack(analyzer).func_77976_d());
        assertSame(CreativeTabs.field_78040_i, analyzer.func_77640_w());
        // The key is the item name plus "#0", so a model has to be registered for the item's first
        // variant.
        assertTrue(ModelLoader.LOADED_MODELS.containsKey("spawnerloot:spawner_analyzer#0"));
        assertEquals("Spawner Analyzer", new ItemStack(analyzer).func_82833_r());
    }

    @Test
    void spawnerFillsTheChestOncePerInterval() throws Exception {
        TestServer game = new TestServer(dir);
        // BASIC defaults to 200 ticks, so after 199 ticks the chest beside the spawner must still
        // be empty.
        game.run("spawner 0 64 0 minecraft:zombie BASIC", "chest 1 64 0", "tick 199");
        // "show" prints an "Inventory at ..." header first; removing it leaves an empty string
        // only when no slot line was printed.
        assertEquals("", game.run("show 1 64 0").replaceFirst("Inventory at .*\\R", ""));
        String shown = game.run("tick 1", "show 1 64 0");
        // The JSON entry and the always-added bottle give one each.
        assertTrue(shown.contains("minecraft:experience_bottle meta=0 count=2"), shown);
        // The 200th tick completes exactly one cycle, and that cycle must also count toward the
        // stats and grant progression XP.
        assertEquals(1L, SpawnerStats.get(game.tile(0, 64, 0)).cycles);
        assertTrue(SpawnerProgression.get(game.tile(0, 64, 0)).totalXp > 0L);
    }

    @Test
    void spawnerBlocksItsOwnMobNearby() throws Exception {
        TestServer game = new TestServer(dir);
        // Both mobs are spawned at the same spot three blocks away on x and z, so distance can't
        // be what separates them; only the zombie matches the spawner's mob.
        String out = game.run("spawner 0 64 0 minecraft:zombie BASIC", "spawn minecraft:zombie 3 64 3", "spawn minecraft:skeleton 3 64 3");
        assertTrue(out.contains("minecraft:zombie was cancelled"), out);
        assertTrue(out.contains("minecraft:skeleton joined"), out);
    }

    @Test
    void prestigeTakesTheItemAndResetsTheLevel() throws Exception {
        TestServer game = new TestServer(dir);
        // The nbt line sets the level to 100 directly, so prestige is allowed right away; two
        // diamond blocks are given so that the leftover count shows exactly one was used.
        String out = game.run("spawner 0 64 0 minecraft:zombie BASIC", "nbt 0 64 0 SpawnerLootProgression.Level 100",
                "give minecraft:diamond_block 2", "click 0 64 0");
        // Prestige 0 to 1 takes a diamond block and the new title is Awakened, first of five.
        assertTrue(out.contains("[to Player] §dPrestige applied! §fAwakened §7(1/5)"), out);
        assertTrue(out.contains("minecraft:diamond_block meta=0 count=1"), out);
        SpawnerProgression.Snapshot after = SpawnerProgression.get(game.tile(0, 64, 0));
        assertEquals(1, after.prestige);
        assertEquals(0, after.level);
    }

    @Test
    void analyzerReportsInChat() throws Exception {
        TestServer game = new TestServer(dir);
        // WYVERN gives a 7-second interval and two rolls per cycle, as the tier line below
        // reports.
        game.run("spawner 0 64 0 minecraft:skeleton WYVERN", "give spawnerloot:spawner_analyzer");
        String plain = game.run("click 0 64 0");
        assertTrue(plain.contains("[to Player] §eMob: §fminecraft:skeleton"), plain);
        assertTrue(plain.contains("§eTier: §fWYVERN §7(7.00 sec, rolls x2)"), plain);
        // Without sneaking, the analyzer leaves out the output inventory line; sneaking adds it,
        // and it reads NO because no chest was placed.
        assertFalse(plain.contains("Output inventory"));
        assertTrue(game.run("sneak on", "click 0 64 0").contains("§7Output inventory: §fNO"));
        // Clicking an empty block and using the item in the air each give their own message, not
        // the report.
        assertTrue(game.run("click 5 5 5").contains("this block is not a Stabilized Spawner"));
        assertTrue(game.run("use").contains("§eRight click a Draconic Evolution Stabilized Spawner"));
    }

    @Test
    void slrCommandAnswersConsoleAndPlayer() throws Exception {
        TestServer game = new TestServer(dir);
        // The chest at 1 64 2 sits beside the spawner, so debug can answer YES for a full preview
        // insert.
        game.run("spawner 0 64 2 minecraft:zombie BASIC", "chest 1 64 2");
        // A bare "/slr" from the console is sent to the Server sender and lists the commands.
        assertTrue(game.run("/slr").contains("[to Server] §eSpawnerLoot Reborn commands:"));
        String debug = game.run("/slr debug 0 64 2");
        assertTrue(debug.contains("§7- §fminecraft:experience_bottle:0 §7x1"), debug);
        assertTrue(debug.contains("§eCan insert full preview: §fYES"), debug);
        // Op level 2 lets the player use stats, and looking at the spawner gives the target
        // without coordinates.
        String looked = game.run("op 2", "look 0 64 2", "player /slr stats");
        assertTrue(looked.contains("[to Player] §6[SpawnerLoot Stats] §ePosition: §fBlockPos{x=0, y=64, z=2}"), looked);
        // 200 ticks give one cycle, so the reset below brings a nonzero count back to 0.
        game.run("tick 200");
        assertTrue(game.run("player /slr resetstats").contains("§aSpawnerLoot statistics reset"));
        assertEquals(0L, SpawnerStats.get(game.tile(0, 64, 2)).cycles);
    }
}
