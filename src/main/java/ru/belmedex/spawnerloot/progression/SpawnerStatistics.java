/*
 * Keeps five lifetime counters for a spawner tile in one compound tag inside the tile entity's
 * persistent data, read as an immutable Snapshot and advanced one cycle at a time by recordCycle.
 * Every path that reads an existing tag first runs migrateIfNeeded, which turns unversioned tags
 * into non-negative long counters and stamps the current data version. A missing tile or missing
 * tag reads as all zeros, and reset removes the tag entirely.
 */
package ru.belmedex.spawnerloot.progression;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;

import ru.belmedex.spawnerloot.SpawnerLoot;

public final class SpawnerStatistics {
    /**
     * All counters sit under this one compound key, so reset can drop them with a single removal
     * and they stay apart from other keys in the tile's data.
     */
    private static final String ROOT = "SpawnerLootStatistics";
    private static final String CYCLES = "SuccessfulCycles";
    private static final String STACKS = "InsertedStacks";
    private static final String ITEMS = "InsertedItems";
    private static final String SOULS = "DuplicatedSouls";
    private static final String XP = "EarnedXp";
    private static final String DATA_VERSION = "DataVersion";
    /**
     * Stamped into every tag; migrateIfNeeded upgrades any tag whose stored int version is below
     * this, so raising it needs a matching upgrade step there.
     */
    public static final int CURRENT_DATA_VERSION = 1;

    private SpawnerStatistics() {
    }

    /**
     * Reads without creating: an absent tag yields zeros and nothing is written, but an existing
     * tag may be migrated and the tile marked changed as a side effect. Stored negatives are
     * clamped to zero.
     */
    public static Snapshot get(TileEntity tile) {
        if (tile == null) {
            return new Snapshot(0, 0, 0, 0, 0);
        }
        CompoundNBT data = tile.getTileData();
        // NBT type 10 = compound tag
        if (!data.func_150297_b(ROOT, 10)) {
            return new Snapshot(0, 0, 0, 0, 0);
        }
        CompoundNBT tag = data.func_74775_l(ROOT);
        migrateIfNeeded(tile, tag);
        return new Snapshot(
            Math.max(0L, tag.func_74763_f(CYCLES)),
            Math.max(0L, tag.func_74763_f(STACKS)),
            Math.max(0L, tag.func_74763_f(ITEMS)),
            Math.max(0L, tag.func_74763_f(SOULS)),
            Math.max(0L, tag.func_74763_f(XP))
        );
    }

    public static void recordCycle(TileEntity tile, int stacks, int items, boolean soul, long earnedXp) {
        if (tile == null) {
            return;
        }
        // Reading through get first makes sure migration has run and negatives are clamped, so the
        // sums start from non-negative values; getOrCreate then supplies the tag to write into.
        Snapshot old = get(tile);
        CompoundNBT tag = getOrCreate(tile);
        // Each call counts one cycle and treats negative stacks, items or xp as zero, e.g.
        // recordCycle(tile, 2, -5, true, 30) on a fresh tile stores 1, 2, 0, 1, 30. Sums are not
        // checked for long overflow.
        tag.func_74772_a(CYCLES, old.successfulCycles + 1L);
        tag.func_74772_a(STACKS, old.insertedStacks + (long)Math.max(0, stacks));
        tag.func_74772_a(ITEMS, old.insertedItems + (long)Math.max(0, items));
        tag.func_74772_a(SOULS, old.duplicatedSouls + (soul ? 1L : 0L));
        tag.func_74772_a(XP, old.earnedXp + Math.max(0L, earnedXp));
        // Marking the tile changed lets the updated counters be saved with it.
        tile.func_70296_d();
    }

    public static void reset(TileEntity tile) {
        if (tile == null) {
            return;
        }
        // After removal, reads return zeros and the next recordCycle recreates a fresh
        // version-stamped tag.
        tile.getTileData().func_82580_o(ROOT);
        tile.func_70296_d();
    }

    /**
     * A new tag is seeded at the current version with zeroed long counters, so migrating it does
     * nothing; an existing tag is migrated before it is returned.
     */
    private static CompoundNBT getOrCreate(TileEntity tile) {
        CompoundNBT data = tile.getTileData();
        if (!data.func_150297_b(ROOT, 10)) {
            CompoundNBT tag = new CompoundNBT();
            tag.func_74768_a(DATA_VERSION, CURRENT_DATA_VERSION);
            tag.func_74772_a(CYCLES, 0L);
            tag.func_74772_a(STACKS, 0L);
            tag.func_74772_a(ITEMS, 0L);
            tag.func_74772_a(SOULS, 0L);
            tag.func_74772_a(XP, 0L);
            data.func_218657_a(ROOT, tag);
        }
        CompoundNBT tag = data.func_74775_l(ROOT);
        migrateIfNeeded(tile, tag);
        return tag;
    }

    private static void migrateIfNeeded(TileEntity tile, CompoundNBT tag) {
        // NBT type 3 = int, 4 = long
        int version = tag.func_150297_b(DATA_VERSION, 3)
            ? tag.func_74762_e(DATA_VERSION)
            : 0;
        // A DataVersion that is missing or not stored as an int counts as 0; tags at the current
        // or a newer version are left untouched.
        if (version >= CURRENT_DATA_VERSION) {
            return;
        }
        int oldVersion = version;
        if (version < 1) {
            // Each counter is rewritten as a long: a value stored under another NBT type, such as
            // an int, becomes 0 rather than being converted, and negatives become 0.
            tag.func_74772_a(CYCLES, Math.max(0L, tag.func_150297_b(CYCLES, 4) ? tag.func_74763_f(CYCLES) : 0L));
            tag.func_74772_a(STACKS, Math.max(0L, tag.func_150297_b(STACKS, 4) ? tag.func_74763_f(STACKS) : 0L));
            tag.func_74772_a(ITEMS, Math.max(0L, tag.func_150297_b(ITEMS, 4) ? tag.func_74763_f(ITEMS) : 0L));
            tag.func_74772_a(SOULS, Math.max(0L, tag.func_150297_b(SOULS, 4) ? tag.func_74763_f(SOULS) : 0L));
            tag.func_74772_a(XP, Math.max(0L, tag.func_150297_b(XP, 4) ? tag.func_74763_f(XP) : 0L));
        }
        // Stamping the version and marking the tile changed persists the upgrade, so it runs once
        // per tag.
        tag.func_74768_a(DATA_VERSION, CURRENT_DATA_VERSION);
        tile.func_70296_d();
        SpawnerLoot.LOGGER.debug(
            "Migrated SLR statistics at {} from v{} to v{}",
            tile.func_174877_v(), oldVersion, CURRENT_DATA_VERSION
        );
    }

    /**
     * Returns 0 when there is no tag, otherwise the version after migration, which is at least
     * CURRENT_DATA_VERSION.
     */
    public static int getDataVersion(TileEntity tile) {
        if (tile == null) {
            return 0;
        }
        CompoundNBT data = tile.getTileData();
        if (!data.func_150297_b(ROOT, 10)) {
            return 0;
        }
        CompoundNBT tag = data.func_74775_l(ROOT);
        migrateIfNeeded(tile, tag);
        return tag.func_74762_e(DATA_VERSION);
    }

    /**
     * Holds the counters as read at one moment; later writes to the tile do not change it.
     */
    public static final class Snapshot {
        public final long successfulCycles;
        public final long insertedStacks;
        public final long insertedItems;
        public final long duplicatedSouls;
        public final long earnedXp;

        public Snapshot(long successfulCycles, long insertedStacks, long insertedItems, long duplicatedSouls, long earnedXp) {
            this.successfulCycles = successfulCycles;
            this.insertedStacks = insertedStacks;
            this.insertedItems = insertedItems;
            this.duplicatedSouls = duplicatedSouls;
            this.earnedXp = earnedXp;
        }
    }
}
