/*
 * Keeps a spawner's level, XP, total XP and prestige in a compound tag inside the tile's
 * persistent data, and derives gameplay bonuses from level and prestige. get reads and clamps the
 * values without creating the tag, while getOrCreate writes defaults when the tag is absent; both
 * pass through migrateIfNeeded, which normalises data that has no version stamp. addCycleXp rolls
 * XP for one cycle, scales it by the XP bonus and carries any overflow through as many levels as
 * it covers, up to MAX_LEVEL. prestige is allowed only at MAX_LEVEL; it resets the level and XP
 * and keeps total XP. Each bonus getter adds a banked part that grows with prestige to a per-level
 * part scaled by a prestige multiplier.
 */
package ru.belmedex.spawnerloot.progression;

import java.util.Random;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.common.util.Constants;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;

/**
 * Spawner progression (level, XP, prestige) stored in the tile entity's persistent data.
 */
public final class SpawnerProgression {
    private static final String ROOT = "SpawnerLootProgression";
    private static final String LEVEL = "Level";
    private static final String XP = "XP";
    private static final String TOTAL_XP = "TotalXP";
    private static final String PRESTIGE = "Prestige";
    private static final String DATA_VERSION = "DataVersion";

    public static final int CURRENT_DATA_VERSION = 1;
    public static final int MAX_LEVEL = 100;
    public static final int MAX_PRESTIGE = 5;

    private SpawnerProgression() {}

    /**
     * The level is clamped to 0..100 before the quadratic: level 0 needs 1000, level 10 needs
     * 1000+5000+5000 = 11000, and level 99 needs 1000+49500+490050 = 540550.
     */
    public static long getXpNeeded(int level) {
        int safeLevel = Math.max(0, Math.min(MAX_LEVEL, level));
        return Math.max(1L, 1000L + safeLevel * 500L + (long) safeLevel * safeLevel * 50L);
    }

    public static Snapshot get(TileEntity tile) {
        if (tile == null) return new Snapshot(0, 0, 0L, 0L);
        CompoundNBT persistent = tile.getTileData();
        // A missing tag gives an all-zero snapshot and is not created, so reading never adds data
        // to a fresh spawner.
        if (!persistent.func_150297_b(ROOT, Constants.NBT.TAG_COMPOUND)) return new Snapshot(0, 0, 0L, 0L);
        CompoundNBT tag = persistent.func_74775_l(ROOT);
        migrateIfNeeded(tile, tag);
        int level = clamp(tag.func_74762_e(LEVEL), 0, MAX_LEVEL);
        int prestige = clamp(tag.func_74762_e(PRESTIGE), 0, MAX_PRESTIGE);
        long xp = Math.max(0L, tag.func_74763_f(XP));
        long totalXp = Math.max(0L, tag.func_74763_f(TOTAL_XP));
        // XP is capped one below the requirement, so a snapshot never shows a full bar below max
        // level.
        if (level >= MAX_LEVEL) xp = 0L; else xp = Math.min(xp, getXpNeeded(level) - 1L);
        return new Snapshot(level, prestige, xp, totalXp);
    }

    public static AddResult addCycleXp(TileEntity tile, Random random, boolean fullOutput, boolean soulDuplicated) {
        if (tile == null || random == null) return new AddResult(0L, 0, 0, false);
        Snapshot before = get(tile);
        if (before.level >= MAX_LEVEL) return new AddResult(0L, before.level, before.level, false);

        // Base XP is 15..30, full output adds 50..100 and a soul duplicate adds a flat 250.
        long base = 15L + random.nextInt(16);
        if (fullOutput) base += 50L + random.nextInt(51);
        if (soulDuplicated) base += 250L;
        // For example, base 20 at level 10, prestige 0 gives an XP bonus of (10/5)*0.04 = 0.08, so
        // round(21.6) = 22 XP.
        long gained = applyXpGainBonus(base, before.level, before.prestige);

        CompoundNBT tag = getOrCreate(tile);
        int level = before.level;
        long xp = before.xp + gained;
        long totalXp = before.totalXp + gained;
        boolean leveled = false;
        // Overflow carries across several levels in one call: level 0 with 990 XP plus 22 reaches
        // level 1 with 12 XP left.
        while (level < MAX_LEVEL) {
            long needed = getXpNeeded(level);
            if (xp < needed) break;
            xp -= needed;
            level++;
            leveled = true;
        }
        // XP left over at max level is discarded, but totalXp already counts the full gain.
        if (level >= MAX_LEVEL) {
            level = MAX_LEVEL;
            xp = 0L;
        }
        tag.func_74768_a(LEVEL, level);
        tag.func_74768_a(PRESTIGE, before.prestige);
        tag.func_74772_a(XP, xp);
        tag.func_74772_a(TOTAL_XP, totalXp);
        tile.func_70296_d();
        return new AddResult(gained, before.level, level, leveled);
    }

    public static boolean canPrestige(TileEntity tile) {
        Snapshot p = get(tile);
        return p.level >= MAX_LEVEL && p.prestige < MAX_PRESTIGE;
    }

    /**
     * canPrestige also rejects a prestige already at MAX_PRESTIGE, so the stored prestige never
     * exceeds 5 through this method.
     */
    public static boolean prestige(TileEntity tile) {
        if (tile == null || !canPrestige(tile)) return false;
        Snapshot before = get(tile);
        CompoundNBT tag = getOrCreate(tile);
        tag.func_74768_a(PRESTIGE, before.prestige + 1);
        tag.func_74768_a(LEVEL, 0);
        tag.func_74772_a(XP, 0L);
        tag.func_74772_a(TOTAL_XP, before.totalXp);
        tile.func_70296_d();
        return true;
    }

    /**
     * Setting a level always drops current XP to 0 and leaves total XP and prestige as they were.
     */
    public static void setLevel(TileEntity tile, int level) {
        if (tile == null) return;
        CompoundNBT tag = getOrCreate(tile);
        tag.func_74768_a(LEVEL, clamp(level, 0, MAX_LEVEL));
        tag.func_74772_a(XP, 0L);
        if (!tag.func_74764_b(TOTAL_XP)) tag.func_74772_a(TOTAL_XP, 0L);
        if (!tag.func_74764_b(PRESTIGE)) tag.func_74768_a(PRESTIGE, 0);
        tile.func_70296_d();
    }

    public static void reset(TileEntity tile) {
        if (tile == null) return;
        // Removing the whole tag makes the next get return all zeros and the next write rebuild
        // defaults.
        tile.getTileData().func_82580_o(ROOT);
        tile.func_70296_d();
    }

    private static CompoundNBT getOrCreate(TileEntity tile) {
        CompoundNBT persistent = tile.getTileData();
        if (!persistent.func_150297_b(ROOT, Constants.NBT.TAG_COMPOUND)) {
            CompoundNBT tag = new CompoundNBT();
            // A new tag is stamped with the current version, so the migrate call below returns at
            // once for it.
            tag.func_74768_a(DATA_VERSION, CURRENT_DATA_VERSION);
            tag.func_74768_a(LEVEL, 0);
            tag.func_74768_a(PRESTIGE, 0);
            tag.func_74772_a(XP, 0L);
            tag.func_74772_a(TOTAL_XP, 0L);
            persistent.func_218657_a(ROOT, tag);
        }
        CompoundNBT tag = persistent.func_74775_l(ROOT);
        migrateIfNeeded(tile, tag);
        return tag;
    }

    private static void migrateIfNeeded(TileEntity tile, CompoundNBT tag) {
        // A tag with no integer version counts as version 0.
        int version = tag.func_150297_b(DATA_VERSION, Constants.NBT.TAG_INT) ? tag.func_74762_e(DATA_VERSION) : 0;
        if (version >= CURRENT_DATA_VERSION) return;

        // v0 -> v1: normalise the stored progression values and stamp the data version.
        if (version < CURRENT_DATA_VERSION) {
            // Values stored with an unexpected NBT type are treated as 0 rather than read, then
            // clamped just as get clamps them.
            int level = clamp(tag.func_150297_b(LEVEL, Constants.NBT.TAG_INT) ? tag.func_74762_e(LEVEL) : 0, 0, MAX_LEVEL);
            int prestige = clamp(tag.func_150297_b(PRESTIGE, Constants.NBT.TAG_INT) ? tag.func_74762_e(PRESTIGE) : 0, 0, MAX_PRESTIGE);
            long xp = Math.max(0L, tag.func_150297_b(XP, Constants.NBT.TAG_LONG) ? tag.func_74763_f(XP) : 0L);
            long totalXp = Math.max(0L, tag.func_150297_b(TOTAL_XP, Constants.NBT.TAG_LONG) ? tag.func_74763_f(TOTAL_XP) : 0L);
            if (level >= MAX_LEVEL) xp = 0L; else xp = Math.min(xp, getXpNeeded(level) - 1L);
            tag.func_74768_a(LEVEL, level);
            tag.func_74768_a(PRESTIGE, prestige);
            tag.func_74772_a(XP, xp);
            tag.func_74772_a(TOTAL_XP, totalXp);
        }
        tag.func_74768_a(DATA_VERSION, CURRENT_DATA_VERSION);
        tile.func_70296_d();
        SpawnerLoot.LOGGER.debug("Migrated SLR spawner data at {} from v{} to v{}", tile.func_174877_v(), version, CURRENT_DATA_VERSION);
    }

    /**
     * Returns 0 when the spawner has no tag; otherwise it migrates first, so an existing tag
     * reports CURRENT_DATA_VERSION.
     */
    public static int getDataVersion(TileEntity tile) {
        if (tile == null) return 0;
        CompoundNBT persistent = tile.getTileData();
        if (!persistent.func_150297_b(ROOT, Constants.NBT.TAG_COMPOUND)) return 0;
        CompoundNBT tag = persistent.func_74775_l(ROOT);
        migrateIfNeeded(tile, tag);
        return tag.func_74762_e(DATA_VERSION);
    }

    private static long applyXpGainBonus(long base, int level, int prestige) {
        double multiplier = 1D + getXpBonus(level, prestige);
        // The result is rounded and never below 1, so every cycle gains at least one XP.
        return Math.max(1L, Math.round(base * multiplier));
    }

    private static double futureMultiplier(int prestige) {
        int p = clamp(prestige, 0, MAX_PRESTIGE);
        // At prestige 0 the power is 1, so the per-level bonuses are unscaled.
        return Math.pow(SpawnerLootConfig.PRESTIGE_CURRENT_MULTIPLIER.get(), p);
    }

    private static double prestigeBankMultiplier(int prestige) {
        int p = clamp(prestige, 0, MAX_PRESTIGE);
        // No bank before the first prestige; with a config value of 1.5 and prestige 2 the bank
        // scale is 1.5^2 = 2.25.
        if (p <= 0) return 0D;
        return Math.pow(SpawnerLootConfig.PRESTIGE_BANK_MULTIPLIER.get(), p);
    }

    public static double getSpeedBonus(int level, int prestige) {
        double maxBank = 0.10D * prestigeBankMultiplier(prestige);
        // For example, level 50 at prestige 0 gives 50*0.001 = 0.05, that is 5% faster.
        double current = Math.max(0, level) * 0.001D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getRareDropBonus(int level, int prestige) {
        double maxBank = 0.005D * prestigeBankMultiplier(prestige);
        // Integer division makes the bonus grow every two levels: levels 6 and 7 both count as 3
        // steps.
        double current = (Math.max(0, level) / 2) * 0.0001D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getXpBonus(int level, int prestige) {
        double maxBank = 0.80D * prestigeBankMultiplier(prestige);
        // At level 100 and prestige 0 this reaches (100/5)*0.04 = 0.8, the same size as the base
        // of one prestige bank.
        double current = (Math.max(0, level) / 5) * 0.04D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getLootAmountBonus(int level, int prestige) {
        double maxBank = 0.10D * prestigeBankMultiplier(prestige);
        double current = (Math.max(0, level) / 10) * 0.01D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static double getSoulChanceBonus(int level, int prestige) {
        double maxBank = 0.005D * prestigeBankMultiplier(prestige);
        double current = (Math.max(0, level) / 10) * 0.0005D * futureMultiplier(prestige);
        return maxBank + current;
    }

    public static int getLuck(int level, int prestige) {
        double maxBank = 5.0D * prestigeBankMultiplier(prestige);
        double current = (Math.max(0, level) / 20) * 1.0D * futureMultiplier(prestige);
        // Flooring drops fractional luck: level 39 at prestige 0 gives 39/20 = 1.
        return (int) Math.floor(maxBank + current);
    }

    public static int getExtraRolls(int level, int prestige) {
        double maxBank = 2.0D * prestigeBankMultiplier(prestige);
        // Before any prestige only levels 50 and 100 add a roll, giving 1 and 2.
        double current = (Math.max(0, level) / 50) * 1.0D * futureMultiplier(prestige);
        return (int) Math.floor(maxBank + current);
    }

    public static int applySpeedBonus(int baseIntervalTicks, int level, int prestige) {
        double bonus = getSpeedBonus(level, prestige);
        // The interval is divided by 1 + bonus: 200 ticks with a 0.05 bonus becomes round(190.48)
        // = 190, and it never drops below 1 tick.
        int result = (int) Math.round(baseIntervalTicks / (1.0D + bonus));
        return Math.max(1, result);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static final class Snapshot {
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
            // At max level xpNeeded is 0, which getProgressPercent treats as a full bar.
            this.xpNeeded = level >= MAX_LEVEL ? 0L : SpawnerProgression.getXpNeeded(level);
        }

        public double getProgressPercent() {
            if (level >= MAX_LEVEL) return 100D;
            if (xpNeeded <= 0L) return 0D;
            // For example, 500 of 1000 XP gives 50 percent.
            return Math.min(100D, (xp * 100D) / xpNeeded);
        }
    }

    /**
     * When the spawner is already at max level, oldLevel equals newLevel, XP gained is 0 and
     * leveledUp is false.
     */
    public static final class AddResult {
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
