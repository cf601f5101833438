/*
 * Reads the spawner-loot settings from a Forge Configuration file in a "spawnerloot" subfolder of
 * the given config directory and exposes them as public fields plus tier and prestige lookups.
 * Construct it with the game's config directory, then call load. Until load runs, the fields hold
 * the initial values declared here, which match the defaults passed to Configuration. The tier
 * lookups trim and upper-case the tier name, so " wyvern" and "WYVERN" resolve alike. Unrecognised
 * tiers fall back to the basic values, except intervals, which fall back to generateIntervalTicks.
 * isMobAllowed checks the blacklist before the whitelist.
 */
package ru.belmedex.spawnerloot.config;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraftforge.common.config.Configuration;

public class SpawnerLootConfig {

    /**
     * Folder that holds spawnerloot.cfg. It is fixed at construction and created on demand by
     * load, not by the constructor.
     */
    private final File configDir;

    /**
     * Used only by getIntervalTicks when the tier name is none of the four known tiers.
     */
    public int generateIntervalTicks = 200;
    public int basicIntervalTicks = 200;
    public int wyvernIntervalTicks = 140;
    public int draconicIntervalTicks = 80;
    public int chaoticIntervalTicks = 40;
    public int basicLootMultiplier = 1;
    public int wyvernLootMultiplier = 2;
    public int draconicLootMultiplier = 4;
    public int chaoticLootMultiplier = 10;
    public int spawnBlockRadius = 8;
    public boolean requireOutputInventory = true;
    public boolean debugLog = false;

    public boolean useAutoLootTables = true;
    public boolean addJsonLoot = true;
    public boolean alwaysAddExperienceBottle = true;
    public boolean useBuiltinFallbackLoot = true;
    public double experienceBottleChance = 1.0;

    public boolean soulDuplicationEnabled = true;
    public double basicSoulChance = 0.001;
    public double wyvernSoulChance = 0.002;
    public double draconicSoulChance = 0.004;
    public double chaoticSoulChance = 0.01;

    public boolean prestigeExponentialBonus = true;
    public double prestigeBonusMultiplier1 = 2.0;
    public double prestigeBonusMultiplier2 = 4.0;
    public double prestigeBonusMultiplier3 = 8.0;
    public double prestigeBonusMultiplier4 = 16.0;
    public double prestigeBonusMultiplier5 = 32.0;
    public double prestigeXpMultiplier1 = 2.0;
    public double prestigeXpMultiplier2 = 4.0;
    public double prestigeXpMultiplier3 = 8.0;
    public double prestigeXpMultiplier4 = 16.0;
    public double prestigeXpMultiplier5 = 32.0;
    /**
     * Entries are compared case-insensitively after trimming. Blank entries are ignored by toSet.
     */
    public String[] mobBlacklist = new String[0];
    public String[] mobWhitelist = new String[0];

    public SpawnerLootConfig(File minecraftConfigDir) {
        this.configDir = new File(minecraftConfigDir, "spawnerloot");
    }

    public File getConfigDir() {
        return configDir;
    }

    /**
     * Each getInt or getFloat call reads its key, writing the key with its default and comment
     * when it is absent. The result is clamped to the given min and max, so for example a
     * spawnBlockRadius of 50 in the file yields 32. Calling load again simply re-reads the file
     * and overwrites every field.
     */
    public void load() {
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File file = new File(configDir, "spawnerloot.cfg");
        Configuration cfg = new Configuration(file);

        try {
            cfg.load();

            generateIntervalTicks = cfg.getInt("generateIntervalTicks", "general", 200, 20, 72000,
                    "Fallback interval if tier reading fails. 200 ticks = 10 seconds.");
            basicIntervalTicks = cfg.getInt("basicIntervalTicks", "tiers", 200, 20, 72000,
                    "Basic spawner interval. 200 ticks = 10 seconds.");
            wyvernIntervalTicks = cfg.getInt("wyvernIntervalTicks", "tiers", 140, 20, 72000,
                    "Wyvern spawner interval. 140 ticks = 7 seconds.");
            draconicIntervalTicks = cfg.getInt("draconicIntervalTicks", "tiers", 80, 20, 72000,
                    "Draconic spawner interval. 80 ticks = 4 seconds.");
            chaoticIntervalTicks = cfg.getInt("chaoticIntervalTicks", "tiers", 40, 20, 72000,
                    "Chaotic spawner interval. 40 ticks = 2 seconds.");
            basicLootMultiplier = cfg.getInt("basicLootMultiplier", "tiers", 1, 1, 100,
                    "How many loot rolls Basic spawner performs per cycle.");
            wyvernLootMultiplier = cfg.getInt("wyvernLootMultiplier", "tiers", 2, 1, 100,
                    "How many loot rolls Wyvern spawner performs per cycle.");
            draconicLootMultiplier = cfg.getInt("draconicLootMultiplier", "tiers", 4, 1, 100,
                    "How many loot rolls Draconic spawner performs per cycle.");
            chaoticLootMultiplier = cfg.getInt("chaoticLootMultiplier", "tiers", 10, 1, 100,
                    "How many loot rolls Chaotic spawner performs per cycle.");
            spawnBlockRadius = cfg.getInt("spawnBlockRadius", "general", 8, 1, 32,
                    "Radius around stabilized spawner where spawned mobs are cancelled.");
            requireOutputInventory = cfg.getBoolean("requireOutputInventory", "general", true,
                    "If true, loot is generated only when adjacent inventory can accept every generated stack.");

            useAutoLootTables = cfg.getBoolean("useAutoLootTables", "loot", true,
                    "If true, SpawnerLoot uses real Minecraft/modded entity loot tables.");
            addJsonLoot = cfg.getBoolean("addJsonLoot", "loot", true,
                    "If true, config/spawnerloot/loot_tables.json is added on top of auto loot. If auto loot is disabled, JSON becomes the main loot source.");
            useBuiltinFallbackLoot = cfg.getBoolean("useBuiltinFallbackLoot", "loot", true,
                    "If true, built-in fallback loot is used when auto loot table returns nothing. Used for Thermal Foundation mobs.");
            alwaysAddExperienceBottle = cfg.getBoolean("alwaysAddExperienceBottle", "loot", true,
                    "If true, every successful mob loot roll also may add one Bottle o' Enchanting.");
            // getFloat returns a float that is widened to double. A setting such as 0.001
            // therefore arrives as a value very slightly off 0.001, not exactly 0.001.
            experienceBottleChance = cfg.getFloat("experienceBottleChance", "loot", 1.0f, 0.0f, 1.0f,
                    "Chance for Bottle o' Enchanting when alwaysAddExperienceBottle is enabled.");

            soulDuplicationEnabled = cfg.getBoolean("soulDuplicationEnabled", "soul_duplication", true,
                    "If true, stabilized spawners can duplicate the Mob Soul inside them after successful loot generation.");
            basicSoulChance = cfg.getFloat("basicSoulChance", "soul_duplication", 0.001f, 0.0f, 1.0f,
                    "Basic soul duplication chance per successful cycle. 0.001 = 0.1%.");
            wyvernSoulChance = cfg.getFloat("wyvernSoulChance", "soul_duplication", 0.002f, 0.0f, 1.0f,
                    "Wyvern soul duplication chance per successful cycle. 0.002 = 0.2%.");
            draconicSoulChance = cfg.getFloat("draconicSoulChance", "soul_duplication", 0.004f, 0.0f, 1.0f,
                    "Draconic soul duplication chance per successful cycle. 0.004 = 0.4%.");
            chaoticSoulChance = cfg.getFloat("chaoticSoulChance", "soul_duplication", 0.01f, 0.0f, 1.0f,
                    "Chaotic soul duplication chance per successful cycle. 0.01 = 1%.");

            prestigeExponentialBonus = cfg.getBoolean("prestigeExponentialBonus", "prestige", true,
                    "If true, prestige bonus multipliers use 2^prestige. If false, manual prestigeBonusMultiplier values are used.");
            prestigeBonusMultiplier1 = cfg.getFloat("prestigeBonusMultiplier1", "prestige", 2.0f, 0.0f, 1000.0f,
                    "Prestige I bonus multiplier when prestigeExponentialBonus=false.");
            prestigeBonusMultiplier2 = cfg.getFloat("prestigeBonusMultiplier2", "prestige", 4.0f, 0.0f, 1000.0f,
                    "Prestige II bonus multiplier when prestigeExponentialBonus=false.");
            prestigeBonusMultiplier3 = cfg.getFloat("prestigeBonusMultiplier3", "prestige", 8.0f, 0.0f, 1000.0f,
                    "Prestige III bonus multiplier when prestigeExponentialBonus=false.");
            prestigeBonusMultiplier4 = cfg.getFloat("prestigeBonusMultiplier4", "prestige", 16.0f, 0.0f, 1000.0f,
                    "Prestige IV bonus multiplier when prestigeExponentialBonus=false.");
            prestigeBonusMultiplier5 = cfg.getFloat("prestigeBonusMultiplier5", "prestige", 32.0f, 0.0f, 1000.0f,
                    "Prestige V bonus multiplier when prestigeExponentialBonus=false.");
            prestigeXpMultiplier1 = cfg.getFloat("prestigeXpMultiplier1", "prestige", 2.0f, 1.0f, 1000.0f,
                    "XP needed multiplier for Prestige I.");
            prestigeXpMultiplier2 = cfg.getFloat("prestigeXpMultiplier2", "prestige", 4.0f, 1.0f, 1000.0f,
                    "XP needed multiplier for Prestige II.");
            prestigeXpMultiplier3 = cfg.getFloat("prestigeXpMultiplier3", "prestige", 8.0f, 1.0f, 1000.0f,
                    "XP needed multiplier for Prestige III.");
            prestigeXpMultiplier4 = cfg.getFloat("prestigeXpMultiplier4", "prestige", 16.0f, 1.0f, 1000.0f,
                    "XP needed multiplier for Prestige IV.");
            prestigeXpMultiplier5 = cfg.getFloat("prestigeXpMultiplier5", "prestige", 32.0f, 1.0f, 1000.0f,
                    "XP needed multiplier for Prestige V.");

            // An empty default array means a fresh file lists no mobs. With an empty whitelist,
            // every mob not on the blacklist is allowed.
            mobBlacklist = cfg.getStringList("mobBlacklist", "loot", new String[0],
                    "Mobs that must never generate loot. Example: minecraft:wither");
            mobWhitelist = cfg.getStringList("mobWhitelist", "loot", new String[0],
                    "If not empty, only these mobs can generate loot. Example: minecraft:zombie");

            debugLog = cfg.getBoolean("debugLog", "general", false,
                    "Print debug info about detected spawners, mob souls, tiers and generated loot.");
        } finally {
            if (cfg.hasChanged()) {
                cfg.save();
            }
        }
    }

    /**
     * Matches the normalized tier against the four names. For example, " chaotic" becomes
     * "CHAOTIC" and returns chaoticIntervalTicks (40 by default). A null name normalizes to
     * "BASIC" and returns basicIntervalTicks. An unknown name such as "ENDER", or an empty string,
     * returns generateIntervalTicks.
     */
    public int getIntervalTicks(String tierName) {
        String tier = normalizeTier(tierName);
        if ("WYVERN".equals(tier)) return wyvernIntervalTicks;
        if ("DRACONIC".equals(tier)) return draconicIntervalTicks;
        if ("CHAOTIC".equals(tier)) return chaoticIntervalTicks;
        if ("BASIC".equals(tier)) return basicIntervalTicks;
        return generateIntervalTicks;
    }

    /**
     * Unlike getIntervalTicks, any name that is not WYVERN, DRACONIC or CHAOTIC, including null,
     * empty or unknown names, gets basicLootMultiplier. With the defaults, "draconic" yields 4
     * loot rolls per cycle.
     */
    public int getLootMultiplier(String tierName) {
        String tier = normalizeTier(tierName);
        if ("WYVERN".equals(tier)) return wyvernLootMultiplier;
        if ("DRACONIC".equals(tier)) return draconicLootMultiplier;
        if ("CHAOTIC".equals(tier)) return chaoticLootMultiplier;
        return basicLootMultiplier;
    }

    /**
     * Locale.ROOT keeps upper-casing independent of the server's default locale, so tier matching
     * does not change with language settings. Null becomes "BASIC", but an empty or blank string
     * stays empty.
     */
    private String normalizeTier(String tierName) {
        return tierName == null ? "BASIC" : tierName.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Returns the per-cycle duplication probability in the range 0 to 1. Unknown and null tiers
     * use basicSoulChance, which is 0.001 by default.
     */
    public double getSoulChance(String tierName) {
        String tier = normalizeTier(tierName);
        if ("WYVERN".equals(tier)) return wyvernSoulChance;
        if ("DRACONIC".equals(tier)) return draconicSoulChance;
        if ("CHAOTIC".equals(tier)) return chaoticSoulChance;
        return basicSoulChance;
    }

    /**
     * Prestige is clamped to 0..5, so -2 gives 0 and 9 is treated as 5. A result of 0.0 for no
     * prestige means no bonus. In exponential mode, prestige 3 gives 2^3 = 8.0, which equals the
     * manual default for that level. The manual fields are read only when prestigeExponentialBonus
     * is false.
     */
    public double getPrestigeBonusMultiplier(int prestige) {
        int p = Math.max(0, Math.min(5, prestige));
        if (p <= 0) return 0.0;
        if (prestigeExponentialBonus) {
            return Math.pow(2.0, p);
        }
        if (p == 1) return prestigeBonusMultiplier1;
        if (p == 2) return prestigeBonusMultiplier2;
        if (p == 3) return prestigeBonusMultiplier3;
        if (p == 4) return prestigeBonusMultiplier4;
        return prestigeBonusMultiplier5;
    }

    /**
     * This method has the same 0..5 clamp, but no prestige returns 1.0, a neutral factor, rather
     * than 0.0. There is no exponential mode here, so the configured XP fields always apply. For
     * example, prestige 7 clamps to 5 and returns prestigeXpMultiplier5 (32.0 by default).
     */
    public double getPrestigeXpMultiplier(int prestige) {
        int p = Math.max(0, Math.min(5, prestige));
        if (p <= 0) return 1.0;
        if (p == 1) return prestigeXpMultiplier1;
        if (p == 2) return prestigeXpMultiplier2;
        if (p == 3) return prestigeXpMultiplier3;
        if (p == 4) return prestigeXpMultiplier4;
        return prestigeXpMultiplier5;
    }

    /**
     * A null or empty id is always rejected, before either list is consulted. The id is
     * lower-cased but not trimmed, while list entries are trimmed. So with blacklist
     * ["Minecraft:Wither"], the id "minecraft:WITHER" becomes "minecraft:wither" and is rejected.
     * Both sets are rebuilt from the arrays on every call, so changes to the array fields take
     * effect immediately.
     */
    public boolean isMobAllowed(String mobId) {
        String key = mobId == null ? "" : mobId.toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return false;
        }

        Set<String> blacklist = toSet(mobBlacklist);
        if (blacklist.contains(key)) {
            return false;
        }

        Set<String> whitelist = toSet(mobWhitelist);
        // An empty whitelist allows every mob that is not blacklisted. A non-empty whitelist
        // allows only the mobs it lists.
        return whitelist.isEmpty() || whitelist.contains(key);
    }

    /**
     * Builds a fresh lower-cased, trimmed set and drops null and blank entries. A list made only
     * of blanks therefore becomes empty, and a whitelist in that state allows all mobs. A null
     * array also yields an empty set.
     */
    private Set<String> toSet(String[] values) {
        Set<String> set = new HashSet<>();
        if (values == null) return set;
        Arrays.stream(values)
                .filter(s -> s != null && !s.trim().isEmpty())
                .map(s -> s.trim().toLowerCase(Locale.ROOT))
                .forEach(set::add);
        return set;
    }
}
