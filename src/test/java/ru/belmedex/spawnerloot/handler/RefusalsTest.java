/*
 * Checks that /slr and a prestige click refuse bad input with their messages and change nothing.
 * The second test changes one tag at a time on the same spawner, so each step starts from the
 * state the last refusal left behind.
 */
package ru.belmedex.spawnerloot.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.belmedex.spawnerloot.TestServer;
import ru.belmedex.spawnerloot.util.SpawnerProgression;

/**
 * What /slr and a prestige click refuse, and that a refusal changes nothing.
 */
class RefusalsTest {
    @TempDir
    Path dir;

    @Test
    void slrRefusesBadTargetsAndLowOps() throws Exception {
        TestServer game = new TestServer(dir);
        game.run("spawner 0 64 0 minecraft:zombie BASIC");
        // Only a player can look at a block, so the console must give coordinates to use stats.
        assertTrue(game.run("/slr stats").contains("[to Server] §cConsole usage: /slr stats <x> <y> <z>"));
        assertTrue(game.run("/slr debug 0 x 0").contains("§cBad coordinates. Usage: /slr debug [x y z]"));
        assertTrue(game.run("/slr resetstats 3 64 0").contains("§cThis block is not a Draconic Evolution Stabilized Spawner: BlockPos{x=3, y=64, z=0}"));
        // Op level 1 is refused even with valid coordinates; the next line shows level 2 is
        // accepted.
        assertTrue(game.run("op 1", "player /slr stats 0 64 0").contains("[to Player] §cYou do not have permission"));
        // Nothing is at 0 64 20, so a player without coordinates is told to look at a spawner or
        // type them.
        String away = game.run("op 2", "look 0 64 20", "player /slr stats");
        assertTrue(away.contains("[to Player] §cLook at a Stabilized Spawner or use /slr stats <x> <y> <z>."), away);
    }

    @Test
    void prestigeRefusalsTakeNothing() throws Exception {
        TestServer game = new TestServer(dir);
        game.run("spawner 0 64 0 minecraft:zombie BASIC");
        // The spawner is at level 0, so the click is refused. The output ends with the player's
        // inventory, and the count of 2 shows nothing was taken.
        String low = game.run("give minecraft:diamond_block 2", "click 0 64 0");
        assertTrue(low.contains("§cSpawner must be Level 100 before Prestige. Current: §f0/100"), low);
        assertTrue(low.endsWith("minecraft:diamond_block meta=0 count=2\n"), low);

        game.run("nbt 0 64 0 SpawnerLootProgression.Level 100");
        // "give" takes the item, then the count, then the meta, as the meta=1 count=1 line
        // confirms. At level 100 and prestige 0 the required item is a diamond block, so the apple
        // is refused and kept.
        String wrong = game.run("give minecraft:golden_apple 1 1", "click 0 64 0");
        assertTrue(wrong.contains("§cWrong prestige item. Next required: §fDiamond Block"), wrong);
        assertTrue(wrong.endsWith("minecraft:golden_apple meta=1 count=1\n"), wrong);

        // At prestige 5 the click is refused, and the level stays at the 100 set earlier.
        game.run("nbt 0 64 0 SpawnerLootProgression.Prestige 5");
        String max = game.run("give minecraft:nether_star", "click 0 64 0");
        assertTrue(max.contains("§cThis spawner already has maximum Prestige."), max);
        assertEquals(5, SpawnerProgression.get(game.tile(0, 64, 0)).prestige);
        assertEquals(100, SpawnerProgression.get(game.tile(0, 64, 0)).level);

        game.run("nbt 0 64 0 SpawnerLootProgression.Prestige 3");
        // In creative mode prestige 3 goes to 4 (Mythic), and the golden apple stays in the
        // inventory.
        String creative = game.run("creative on", "give minecraft:golden_apple 1 1", "click 0 64 0");
        assertTrue(creative.contains("§dPrestige applied! §fMythic §7(4/5)"), creative);
        assertTrue(creative.endsWith("minecraft:golden_apple meta=1 count=1\n"), creative);
    }
}
