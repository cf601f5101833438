/*
 * Runs the spawner's tick timer on a server and counts completed cycles through SpawnerStats at 0
 * 64 0. The tests cover how an interval is rounded, how the timer behaves with no inventory beside
 * the spawner, and how a cycle is skipped when its loot does not fit or its mob is blacklisted.
 * SpawnerLoot.CONFIG is a shared static, changed in place after the server starts.
 */
package ru.belmedex.spawnerloot.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.TestServer;
import ru.belmedex.spawnerloot.util.SpawnerStats;

class SpawnerTickHandlerTest {
    @TempDir
    Path dir;

    private static long cycles(TestServer game) {
        return SpawnerStats.get(game.tile(0, 64, 0)).cycles;
    }

    @Test
    void intervalsRoundUpToTwentyTickSteps() throws Exception {
        TestServer game = new TestServer(dir);
        // 30 ticks round up to the next multiple of 20, which is 40, so a cycle lands on tick 40
        // and again on tick 80.
        SpawnerLoot.CONFIG.basicIntervalTicks = 30;
        game.run("spawner 0 64 0 minecraft:zombie BASIC", "chest 0 63 0", "tick 39");
        assertEquals(0L, cycles(game));
        game.run("tick 1");
        assertEquals(1L, cycles(game));
        game.run("tick 40");
        assertEquals(2L, cycles(game));
    }

    @Test
    void timerRestartsWhenNoInventoryIsBeside() throws Exception {
        TestServer game = new TestServer(dir);
        // With no chest, 200 ticks give no cycle and the wait doesn't carry over, so after the
        // chest is placed it still takes a full 200 ticks: 180 is too few, and 20 more make one.
        game.run("spawner 0 64 0 minecraft:zombie BASIC", "tick 200", "chest 0 63 0", "tick 180");
        assertEquals(0L, cycles(game));
        game.run("tick 20");
        assertEquals(1L, cycles(game));
    }

    @Test
    void nothingIsInsertedWhenTheCycleDoesNotFitOrTheMobIsBlacklisted() throws Exception {
        TestServer game = new TestServer(dir);
        // A Chaotic enderman cycle gives pearls and bottles: two stacks for one slot.
        String full = game.run("spawner 0 64 0 minecraft:enderman CHAOTIC", "chest 0 63 0 1", "tick 40", "show 0 63 0");
        assertEquals(0L, cycles(game));
        // The chest stays empty: a cycle that can't fit in full inserts nothing and isn't counted.
        assertEquals(-1, full.indexOf("slot 0"));
        SpawnerLoot.CONFIG.mobBlacklist = new String[] {"minecraft:enderman"};
        // Placing a default chest again gives enough room, so only the blacklist keeps this cycle
        // from running.
        String blocked = game.run("chest 0 63 0", "tick 40", "show 0 63 0");
        assertEquals(0L, cycles(game));
        assertEquals(-1, blocked.indexOf("slot 0"));
        // Once the blacklist is cleared, the next 40 ticks complete the first cycle.
        SpawnerLoot.CONFIG.mobBlacklist = new String[0];
        game.run("tick 40");
        assertEquals(1L, cycles(game));
    }
}
