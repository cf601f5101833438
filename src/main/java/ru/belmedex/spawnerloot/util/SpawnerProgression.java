/*
 * Stores a per-spawner level, prestige, XP and lifetime XP in a compound inside the tile entity's
 * custom data, and turns level and prestige into bonus values. get reads and clamps the stored
 * numbers into an immutable Snapshot. addXp and applyPrestige read through get, write back via
 * getOrCreate and mark the tile dirty so the change is saved. Each bonus is a flat prestige bank
 * plus a level-based part scaled by 1.5 to the power of prestige.
 */
package ru.belmedex.spawnerloot.util;

import java.util.Random;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

import ru.belmedex.spawnerloot.SpawnerLoot;

public class SpawnerProgression {
    /**
     * Name of the compound inside the tile data that holds the keys below; reset removes this
     * whole compound.
     */
    private static final String ROOT = "SpawnerLootProgression";

    private static final String LEVEL = "Level";
    private static final String XP = "XP";
    private static final String TOTAL_XP = "TotalXP";
    private static final String PRESTIGE = "Prestige";

    public static final int MAX_LEVEL = 100;
    public static final int MAX_PRESTIGE = 5;

    /**
     * Cost of the next level is 1000 + 500·L + 50·L², times a prestige multiplier from config, or
     * 2^prestige when config is not loaded. Inputs are clamped to 0..100 and 0..5. Example: level
     * 10 at prestige 0 costs 1000 + 5000 + 5000 = 11000; the same level at prestige 2 without
     * config costs 44000. The result is never below 1.
     */
    public static long getXpNeeded(int level, int prestige) {
        int safeLevel = Math.max(0, Math.min(MAX_LEVEL, level));
        int safePrestige = Math.max(0, Math.min(MAX_PRESTIGE, prestige));

        long base = 1_000L + safeLevel * 500L + safeLevel * safeLevel * 50L;
        double multiplier = SpawnerLoot.CONFIG == null
                ? Math.pow(2.0D, safePrestige)
                : SpawnerLoot.CONFIG.getPrestigeXpMultiplier(safePrestige);

        return Math.max(1L, Math.round(base * multiplier));
    }

    public static long getXpNeeded(int level) {
        return getXpNeeded(level, 0);
    }

    /**
     * A null tile or a missing compound gives an all-zero snapshot, and absent keys read as 0.
     */
    public static Snapshot get(TileEntity te) {
        if (te == null) {
            return new Snapshot(0, 0, 0L, 0L);
        }

        NBTTagCompound data = te.getTileData();

        if (!data.func_74764_b(ROOT)) {
            return new Snapshot(0, 0, 0L, 0L);
        }

        NBTTagCompound tag = data.func_74775_l(ROOT);

        int level = Math.max(0, Math.min(MAX_LEVEL, tag.func_74762_e(LEVEL)));
        int prestige = Math.max(0, Math.min(MAX_PRESTIGE, tag.func_74762_e(PRESTIGE)));
        long xp = Math.max(0L, tag.func_74763_f(XP));
        long totalXp = Math.max(0L, tag.func_74763_f(TOTAL_XP));

        // Stored XP is capped at one below the current level's cost, so a snapshot never shows a
        // full bar below the cap. At level 100, XP is forced to 0.
        if (level >= MAX_LEVEL) {
            xp = 0L;
        } else {
            xp = Math.min(xp, getXpNeeded(level, prestige) - 1L);
        }

        return new Snapshot(level, prestige, xp, totalXp);
    }

    /**
     * Adds one cycle's XP: a random 15–30, plus 50–100 when fullOutput is set, plus a flat 250
     * when soulDuplicated is set. The sum is then scaled by the XP bonus for the current level and
     * prestige. Nothing is added at level 100.
     */
    public static AddResult addXp(
            TileEntity te,
            Random random,
            boolean fullOutput,
            boolean soulDuplicated
    ) {
        if (te == null) {
            return new AddResult(0L, 0, 0, false);
        }

        Snapshot before = get(te);

        if (before.level >= MAX_LEVEL) {
            return new AddResult(0L, before.level, before.level, false);
        }

        long base = 15L + random.nextInt(16);

        if (fullOutput) {
            base += 50L + random.nextInt(51);
        }

        if (soulDuplicated) {
            base += 250L;
        }

        long gained = applyXpGainBonus(base, before.level, before.prestige);

        NBTTagCompound tag = getOrCreate(te);

        int level = before.level;
        long xp = before.xp + gained;
        long totalXp = before.totalXp + gained;

        boolean leveledUp = false;

        // Several levels can be gained in one call, and each level's cost is paid before moving
        // up. Example at prestige 0: level 0 with 990 XP gaining 20 reaches 1010, pays 1000 for
        // level 1 and keeps 10, short of the 1550 that level 1 needs.
        while (level < MAX_LEVEL) {
            long need = getXpNeeded(level, before.prestige);

            if (xp < need) {
                break;
            }

            xp -= need;
            level++;
            leveledUp = true;
        }

        // Reaching the cap discards leftover XP, which matches how get reports a maxed spawner.
        if (level >= MAX_LEVEL) {
            level = MAX_LEVEL;
            xp = 0L;
        }

        tag.func_74768_a(LEVEL, level);
        // Prestige is written back unchanged, so after a gain the compound always holds all four
        // keys.
        tag.func_74768_a(PRESTIGE, before.prestige);
        tag.func_74772_a(XP, xp);
        tag.func_74772_a(TOTAL_XP, totalXp);

        te.func_70296_d();

        return new AddResult(gained, before.level, level, leveledUp);
    }

    /**
     * Prestige is only possible at level 100 while below prestige 5.
     */
    public static boolean canPrestige(TileEntity te) {
        Snapshot s = get(te);
        return s.level >= MAX_LEVEL && s.prestige < MAX_PRESTIGE;
    }

    public static int getNextPrestige(TileEntity te) {
        Snapshot s = get(te);
        return Math.min(MAX_PRESTIGE, s.prestige + 1);
    }

    /**
     * Raises prestige by one and resets level and XP to 0 while keeping total XP. Returns false
     * with no change when canPrestige refuses.
     */
    public static boolean applyPrestige(TileEntity te) {
        if (!canPrestige(te)) {
            return false;
        }

        Snapshot before = get(te);

        NBTTagCompound tag = getOrCreate(te);

        tag.func_74768_a(LEVEL, 0);
        tag.func_74768_a(PRESTIGE, before.prestige + 1);
        tag.func_74772_a(XP, 0L);
        tag.func_74772_a(TOTAL_XP, before.totalXp);

        te.func_70296_d();

        return true;
    }

    /**
     * Removes only the progression compound; counters kept by SpawnerStats under their own key
     * stay.
     */
    public static void reset(TileEntity te) {
        if (te == null) {
            return;
        }

        te.getTileData().func_82580_o(ROOT);
        te.func_70296_d();
    }

    /**
     * Example: base 20 at level 25, prestige 0 gets a bonus of 5 × 0.04 = 0.2, so 20 × 1.2 = 24.
     * The result is at least 1.
     */
    private static long applyXpGainBonus(long base, int level, int prestige) {
        double multiplier = 1.0D + getXpBonus(level, prestige);
        return Math.max(1L, Math.round(base * multiplier));
    }

    /**
     * Adds an empty compound under ROOT when absent, so the caller's writes land in the tile's
     * stored data.
     */
    private static NBTTagCompound getOrCreate(TileEntity te) {
        NBTTagCompound data = te.getTileData();

        if (!data.func_74764_b(ROOT)) {
            data.func_74782_a(ROOT, new NBTTagCompound());
        }

        return data.func_74775_l(ROOT);
    }

    /**
     * Scale for the level-based part of every bonus: 1 at prestige 0, 1.5 at prestige 1, up to
     * 1.5^5 at prestige 5.
     */
    private static double futureMultiplier(int prestige) {
        int p = Math.max(0, Math.min(MAX_PRESTIGE, prestige));
        return Math.pow(1.5D, p);
    }

    /**
     * Flat prestige part of every bonus: zero at prestige 0, otherwise taken from config, or
     * 2^prestige without config.
     */
    private static double prestigeBankMultiplier(int prestige) {
        int p = Math.max(0, Math.min(MAX_PRESTIGE, prestige));

        if (p <= 0) {
            return 0.0D;
        }

        return SpawnerLoot.CONFIG == null
                ? Math.pow(2.0D, p)
                : SpawnerLoot.CONFIG.getPrestigeBonusMultiplier(p);
    }

    /**
     * Example at level 50, prestige 0: 0 + 50 × 0.001 = 0.05.
     */
    public static double getSpeedBonus(int level, int prestige) {
        double maxBank = 0.10D * prestigeBankMultiplier(prestige);
        double current = Math.max(0, level) * 0.001D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getSpeedBonus(int level) {
        return getSpeedBonus(level, 0);
    }

    public static double getRareDropBonus(int level, int prestige) {
        double maxBank = 0.005D * prestigeBankMultiplier(prestige);
        // Integer division makes the level part move in steps: level 7 counts as 3, giving 0.0003
        // at prestige 0.
        double current = (Math.max(0, level) / 2) * 0.0001D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getRareDropBonus(int level) {
        return getRareDropBonus(level, 0);
    }

    public static double getXpBonus(int level, int prestige) {
        double maxBank = 0.80D * prestigeBankMultiplier(prestige);
        // Grows every 5 levels: level 24 counts as 4 steps, giving 4 × 0.04 = 0.16 at prestige 0.
        double current = (Math.max(0, level) / 5) * 0.04D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getXpBonus(int level) {
        return getXpBonus(level, 0);
    }

    public static double getLootAmountBonus(int level, int prestige) {
        double maxBank = 0.10D * prestigeBankMultiplier(prestige);
        // Grows every 10 levels, so levels 30 to 39 all give 0.03 at prestige 0.
        double current = (Math.max(0, level) / 10) * 0.01D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getLootAmountBonus(int level) {
        return getLootAmountBonus(level, 0);
    }

    public static double getSoulChanceBonus(int level, int prestige) {
        double maxBank = 0.005D * prestigeBankMultiplier(prestige);
        double current = (Math.max(0, level) / 10) * 0.0005D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getSoulChanceBonus(int level) {
        return getSoulChanceBonus(level, 0);
    }

    /**
     * Example at level 45, prestige 1 without config: bank 5 × 2 = 10, plus a level part of (45 /
     * 20 = 2) × 1.5 = 3, floored to 13.
     */
    public static int getLuck(int level, int prestige) {
        double maxBank = 5.0D * prestigeBankMultiplier(prestige);
        double current = (Math.max(0, level) / 20) * futureMultiplier(prestige);
        return (int) Math.floor(maxBank + current);
    }

    public static int getLuck(int level) {
        return getLuck(level, 0);
    }

    /**
     * Example at level 99, prestige 1 without config: 2 × 2 = 4 plus (99 / 50 = 1) × 1.5 gives
     * 5.5, floored to 5.
     */
    public static int getExtraRolls(int level, int prestige) {
        double maxBank = 2.0D * prestigeBankMultiplier(prestige);
        double current = (Math.max(0, level) / 50) * futureMultiplier(prestige);
        return (int) Math.floor(maxBank + current);
    }

    public static int getExtraRolls(int level) {
        return getExtraRolls(level, 0);
    }

    /**
     * Divides the interval by 1 + speed bonus and rounds, never going below 1 tick. Example: 200
     * ticks at level 50, prestige 0 gives 200 / 1.05 ≈ 190.48, rounded to 190.
     */
    public static int applySpeedBonus(int baseIntervalTicks, int level, int prestige) {
        double bonus = getSpeedBonus(level, prestige);
        int result = (int) Math.round(baseIntervalTicks / (1.0D + bonus));
        return Math.max(1, result);
    }

    public static int applySpeedBonus(int baseIntervalTicks, int level) {
        return applySpeedBonus(baseIntervalTicks, level, 0);
    }

    public static String getPrestigeTitle(int prestige) {
        // Values are clamped first, so negatives read "None" and anything above 5 reads "Divine".
        switch (Math.max(0, Math.min(MAX_PRESTIGE, prestige))) {
            case 1:
                return "Awakened";
            case 2:
                return "Enlightened";
            case 3:
                return "Ancient";
            case 4:
                return "Mythic";
            case 5:
                return "Divine";
            default:
                return "None";
        }
    }

    /**
     * Read-only view of the stored progression; xpNeeded is 0 at level 100.
     */
    public static class Snapshot {
        public final int level;
        public final int prestige;
        public final long xp;
        public final long totalXp;
        public final long xpNeeded;

        public Snapshot(int level, int prestige, long xp, long totalXp) {
            this.level = level;
            this.prestige = prestige;
            this.xp = xp;
            this.totalXp = totalXp;
            this.xpNeeded = level >= MAX_LEVEL ? 0L : getXpNeeded(level, prestige);
        }

        /**
         * Returns 100 at the cap; otherwise returns xp as a percentage of xpNeeded, capped at 100.
         * Example: 550 of 1000 gives 55.
         */
        public double getProgressPercent() {
            if (level >= MAX_LEVEL) {
                return 100.0D;
            }

            if (xpNeeded <= 0L) {
                return 0.0D;
            }

            return Math.min(100.0D, (xp * 100.0D) / xpNeeded);
        }
    }

    /**
     * Outcome of addXp. When nothing was added, oldLevel equals newLevel and leveledUp is false.
     */
    public static class AddResult {
        public final long xpGained;
        public final int oldLevel;
        public final int newLevel;
        public final boolean leveledUp;

        public AddResult(long xpGained, int oldLevel, int newLevel, boolean leveledUp) {
            this.xpGained = xpGained;
            this.oldLevel = oldLevel;
            this.newLevel = newLevel;
            this.leveledUp = leveledUp;
        }
    }
}
