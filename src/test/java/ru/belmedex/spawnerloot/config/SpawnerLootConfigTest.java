/*
 * Checks SpawnerLootConfig lookups on a fresh instance per test, because JUnit builds a new test
 * object for each method and the field is created with it. Its fields are changed directly, with
 * no file read, to check tier lookups, prestige multipliers in both modes, and mob allow rules.
 */
package ru.belmedex.spawnerloot.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class SpawnerLootConfigTest {
    /**
     * The file is never read here; every test only sets fields and calls lookups.
     */
    private final SpawnerLootConfig config = new SpawnerLootConfig(new File("unused"));

    @Test
    void tierLookupsTreatNullAsBasicAndIgnoreCase() {
        // An unknown tier falls back to this value, which is why "netherite" gives 333 while null
        // gives BASIC's 200.
        config.generateIntervalTicks = 333;
        assertEquals(200, config.getIntervalTicks(null));
        // The leading space and the lowercase are ignored, and CHAOTIC gives 40.
        assertEquals(40, config.getIntervalTicks(" chaotic"));
        assertEquals(333, config.getIntervalTicks("netherite"));
        assertEquals(1, config.getLootMultiplier("netherite"));
        assertEquals(4, config.getLootMultiplier("Draconic"));
        assertEquals(0.001D, config.getSoulChance(null));
        assertEquals(0.002D, config.getSoulChance("wyvern"));
    }

    @Test
    void prestigeMultipliersFollowTheirModeAndClamp() {
        config.prestigeBonusMultiplier3 = 5.0D;
        assertEquals(0.0D, config.getPrestigeBonusMultiplier(0));
        assertEquals(0.0D, config.getPrestigeBonusMultiplier(-1));
        assertEquals(8.0D, config.getPrestigeBonusMultiplier(3));
        assertEquals(32.0D, config.getPrestigeBonusMultiplier(7));
        // With exponential mode off, each prestige reads its own setting, and 12 reads the setting
        // for 5.
        config.prestigeExponentialBonus = false;
        assertEquals(5.0D, config.getPrestigeBonusMultiplier(3));
        config.prestigeBonusMultiplier5 = 9.0D;
        assertEquals(9.0D, config.getPrestigeBonusMultiplier(12));

        // The XP multiplier is 1 for zero or negative prestige, and prestige 6 gives 32 with
        // default settings.
        config.prestigeXpMultiplier2 = 3.0D;
        assertEquals(1.0D, config.getPrestigeXpMultiplier(0));
        assertEquals(1.0D, config.getPrestigeXpMultiplier(-2));
        assertEquals(3.0D, config.getPrestigeXpMultiplier(2));
        assertEquals(32.0D, config.getPrestigeXpMultiplier(6));
    }

    @Test
    void blacklistWinsOverWhitelistAndBlanksAreDropped() {
        assertTrue(config.isMobAllowed("minecraft:creeper"));
        assertFalse(config.isMobAllowed(null));
        assertFalse(config.isMobAllowed(""));

        // The blacklist entry has spaces and mixed case but still matches "minecraft:zombie", and
        // it wins even though the whitelist also names the zombie.
        config.mobBlacklist = new String[] {" Minecraft:Zombie "};
        config.mobWhitelist = new String[] {"MINECRAFT:ZOMBIE", "minecraft:skeleton"};
        assertFalse(config.isMobAllowed("minecraft:zombie"));
        assertTrue(config.isMobAllowed("Minecraft:Skeleton"));
        // Once the whitelist has a real entry, mobs not on it, like the creeper, are refused.
        assertFalse(config.isMobAllowed("minecraft:creeper"));

        // Blank and null entries are dropped, which leaves the whitelist empty, and an empty
        // whitelist lets every mob through again.
        config.mobWhitelist = new String[] {" ", null, ""};
        assertTrue(config.isMobAllowed("minecraft:creeper"));
    }
}
