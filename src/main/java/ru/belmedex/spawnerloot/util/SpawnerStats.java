/*
 * Keeps running counters for a spawner (cycles, stacks, items and duplicated souls) as longs in a
 * compound inside the tile entity's custom data. addCycle increments them and marks the tile dirty
 * so they are saved. get reads them into an immutable Snapshot, with zeros when nothing was
 * stored, and reset removes the compound.
 */
package ru.belmedex.spawnerloot.util;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public class SpawnerStats {

    private static final String ROOT = "SpawnerLootStats";

    private static final String CYCLES = "Cycles";
    private static final String STACKS = "StacksGenerated";
    private static final String ITEMS = "ItemsGenerated";
    private static final String SOULS = "SoulsDuplicated";

    /**
     * Records one finished cycle: the cycle count always grows by 1, and the other counters grow
     * by the given amounts.
     */
    public static void addCycle(TileEntity te, int stackCount, int itemCount, int soulCount) {
        if (te == null) {
            return;
        }

        NBTTagCompound stats = getOrCreate(te);

        // Missing keys read as 0, so the first call starts each counter from its argument.
        stats.func_74772_a(CYCLES, stats.func_74763_f(CYCLES) + 1L);
        // Negative counts are treated as 0, so these counters never go down.
        stats.func_74772_a(STACKS, stats.func_74763_f(STACKS) + Math.max(0, stackCount));
        stats.func_74772_a(ITEMS, stats.func_74763_f(ITEMS) + Math.max(0, itemCount));
        stats.func_74772_a(SOULS, stats.func_74763_f(SOULS) + Math.max(0, soulCount));

        te.func_70296_d();
    }

    /**
     * A null tile, or one that has never recorded a cycle, gives all zeros.
     */
    public static Snapshot get(TileEntity te) {
        if (te == null) {
            return new Snapshot(0L, 0L, 0L, 0L);
        }

        NBTTagCompound data = te.getTileData();

        if (!data.func_74764_b(ROOT)) {
            return new Snapshot(0L, 0L, 0L, 0L);
        }

        NBTTagCompound stats = data.func_74775_l(ROOT);

        return new Snapshot(
                stats.func_74763_f(CYCLES),
                stats.func_74763_f(STACKS),
                stats.func_74763_f(ITEMS),
                stats.func_74763_f(SOULS)
        );
    }

    /**
     * Drops only the stats compound; progression data under its own key is kept.
     */
    public static void reset(TileEntity te) {
        if (te == null) {
            return;
        }

        te.getTileData().func_82580_o(ROOT);
        te.func_70296_d();
    }

    /**
     * Adds an empty compound under ROOT when absent, so addCycle's writes land in the tile's
     * stored data.
     */
    private static NBTTagCompound getOrCreate(TileEntity te) {
        NBTTagCompound data = te.getTileData();

        if (!data.func_74764_b(ROOT)) {
            data.func_74782_a(ROOT, new NBTTagCompound());
        }

        return data.func_74775_l(ROOT);
    }

    public static class Snapshot {
        public final long cycles;
        public final long stacksGenerated;
        public final long itemsGenerated;
        public final long soulsDuplicated;

        public Snapshot(long cycles, long stacksGenerated, long itemsGenerated, long soulsDuplicated) {
            this.cycles = cycles;
            this.stacksGenerated = stacksGenerated;
            this.itemsGenerated = itemsGenerated;
            this.soulsDuplicated = soulsDuplicated;
        }
    }
}
