/*
 * Checks SpawnerProgression on one bare TileEntity, whose "SpawnerLootProgression" tag store()
 * writes directly. The tests cover the XP needed per level, XP gains that cross several levels or
 * reach the level cap, the prestige rules, and the stepped bonus helpers. The config is reset to
 * defaults before each test, since the code reads the static SpawnerLoot.CONFIG.
 */
package ru.belmedex.spawnerloot.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Random;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;

class SpawnerProgressionTest {
    private final TileEntity te = new TileEntity();

    @BeforeEach
    void defaults() {
        // The static config has to be replaced here, because other tests leave changed fields
        // behind.
        SpawnerLoot.CONFIG = new SpawnerLootConfig(new File("unused"));
    }

    /**
     * Writes a whole new tag each time, so a call replaces any level, prestige or XP stored
     * before.
     */
    private void store(int level, int prestige, long xp) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("Level", level);
        tag.func_74768_a("Prestige", prestige);
        tag.func_74772_a("XP", xp);
        te.getTileData().func_74782_a("SpawnerLootProgression", tag);
    }

    /**
     * A bank multiplier of 1000 gives prestige 1 an XP bonus of 800, so one gain is at least 12015.
     */
    private static void hugeXpBonusAtPrestigeOne() {
        SpawnerLoot.CONFIG.prestigeExponentialBonus = false;
        SpawnerLoot.CONFIG.prestigeBonusMultiplier1 = 1000.0D;
        SpawnerLoot.CONFIG.prestigeXpMultiplier1 = 1.0D;
    }

    @Test
    void xpNeededGrowsWithLevelAndPrestige() {
        // The need is 1000 times (level + 1): level 10 needs 11000, and prestige 2 makes that four
        // times larger, 44000.
        assertEquals(1_000L, SpawnerProgression.getXpNeeded(0, 0));
        assertEquals(11_000L, SpawnerProgression.getXpNeeded(10, 0));
        assertEquals(44_000L, SpawnerProgression.getXpNeeded(10, 2));
        // Level 150 and prestige 9 read as 100 and 5, so the two requirements are equal.
        assertEquals(SpawnerProgression.getXpNeeded(100, 5), SpawnerProgression.getXpNeeded(150, 9));
        SpawnerLoot.CONFIG.prestigeXpMultiplier1 = 1.5D;
        assertEquals(1_500L, SpawnerProgression.getXpNeeded(0, 1));
    }

    @Test
    void oneGainCanCrossSeveralLevels() {
        hugeXpBonusAtPrestigeOne();
        store(0, 1, 0L);

        // Seed 1 makes the gain the same on every run, so the result is fixed.
        SpawnerProgression.AddResult result = SpawnerProgression.addXp(te, new Random(1L), false, false);
        SpawnerProgression.Snapshot after = SpawnerProgression.get(te);
        assertTrue(result.leveledUp);
        assertTrue(result.newLevel >= 5, "level " + result.newLevel);
        assertEquals(result.newLevel, after.level);
        // The loop adds up what each level cost at prestige 1; that plus the leftover XP has to
        // equal the whole gain, so no XP is lost as levels are crossed.
        long spent = 0L;
        for (int level = 0; level < after.level; level++) {
            spent += SpawnerProgression.getXpNeeded(level, 1);
        }
        assertEquals(result.xpGained, spent + after.xp);
        assertEquals(result.xpGained, after.totalXp);
    }

    @Test
    void levelStopsAtOneHundred() {
        hugeXpBonusAtPrestigeOne();
        // Level 99 with 500000 XP already stored plus a large gain goes well past level 100, yet
        // the level stops at 100 and the extra XP is dropped, leaving 0.
        store(99, 1, 500_000L);

        SpawnerProgression.AddResult result = SpawnerProgression.addXp(te, new Random(1L), true, true);
        SpawnerProgression.Snapshot after = SpawnerProgression.get(te);
        assertEquals(100, after.level);
        assertEquals(0L, after.xp);
        assertEquals(result.xpGained, after.totalXp);
        // Once at level 100, a further gain adds nothing.
        assertEquals(0L, SpawnerProgression.addXp(te, new Random(1L), true, true).xpGained);
    }

    @Test
    void prestigeNeedsLevelOneHundredAndStopsAtFive() {
        store(99, 0, 0L);
        assertFalse(SpawnerProgression.applyPrestige(te));
        store(100, 5, 0L);
        assertFalse(SpawnerProgression.applyPrestige(te));

        store(100, 2, 0L);
        // TotalXP is set by hand so the test can check that prestige keeps it while level and XP
        // go back to 0.
        te.getTileData().func_74775_l("SpawnerLootProgression").func_74772_a("TotalXP", 1234L);
        assertTrue(SpawnerProgression.applyPrestige(te));
        SpawnerProgression.Snapshot after = SpawnerProgression.get(te);
        assertEquals(3, after.prestige);
        assertEquals(0, after.level);
        assertEquals(0L, after.xp);
        assertEquals(1234L, after.totalXp);
    }

    @Test
    void bonusesRiseInSteps() {
        // Levels 5 and 9 give the same bonus, so the bonus rises in steps rather than per level.
        assertEquals(0.04D, SpawnerProgression.getXpBonus(5, 0), 1e-9);
        assertEquals(0.04D, SpawnerProgression.getXpBonus(9, 0), 1e-9);
        assertEquals(0, SpawnerProgression.getExtraRolls(49, 0));
        assertEquals(1, SpawnerProgression.getExtraRolls(50, 0));
        assertEquals(4, SpawnerProgression.getExtraRolls(0, 1));
        assertEquals(0.275D, SpawnerProgression.getSpeedBonus(50, 1), 1e-9);
        assertEquals(2, SpawnerProgression.getLuck(40, 0));
        // 200 ticks with level 250 read at the cap give 160; a 1-tick interval can't drop below 1,
        // even at full level and prestige.
        assertEquals(160, SpawnerProgression.applySpeedBonus(200, 250, 0));
        assertEquals(1, SpawnerProgression.applySpeedBonus(1, 100, 5));
        // A prestige above five still gets a title.
        assertEquals("Divine", SpawnerProgression.getPrestigeTitle(9));
    }
}
