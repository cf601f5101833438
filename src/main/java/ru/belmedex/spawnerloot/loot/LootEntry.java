/*
 * Describes one configurable drop: an item registry id, metadata, a count range and a drop chance,
 * all set once in the constructor. createStack rolls the chance, optionally shifted by a bonus,
 * then resolves the item and draws a count. It returns the empty stack whenever any of these steps
 * fails.
 */
package ru.belmedex.spawnerloot.loot;

import java.util.Random;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class LootEntry {
    public final String itemId;
    public final int meta;
    public final int min;
    public final int max;
    public final double chance;

    public LootEntry(String itemId, int meta, int min, int max) {
        this(itemId, meta, min, max, 1.0D);
    }

    public LootEntry(String itemId, int meta, int min, int max, double chance) {
        this.itemId = itemId;
        this.meta = meta;
        this.min = min;
        this.max = max;
        this.chance = chance;
    }

    public ItemStack createStack(Random random) {
        return createStack(random, 0.0D);
    }

    public ItemStack createStack(Random random, double chanceBonus) {
        // The bonus is added before the result is clamped to [0, 1]; for example, chance 0.3 with
        // bonus 0.85 becomes 1.0 and always passes, while a negative sum becomes 0.
        double finalChance = Math.max(0.0D, Math.min(1.0D, this.chance + chanceBonus));
        if (random.nextDouble() > finalChance) {
            return ItemStack.field_190927_a;
        }

        Item item = Item.field_150901_e.func_82594_a(new ResourceLocation(this.itemId));
        if (item == null) {
            return ItemStack.field_190927_a;
        }

        // A negative min is raised to 0 and a max below min is raised to min, so nextInt always
        // gets a positive bound; for example, min 3 and max 1 gives exactly 3, and min -2 with max
        // 2 draws from 0 to 2.
        int safeMin = Math.max(0, this.min);
        int safeMax = Math.max(safeMin, this.max);
        int count = safeMin + random.nextInt(safeMax - safeMin + 1);

        // A count of zero, possible when min is 0 or below, means no drop.
        if (count <= 0) {
            return ItemStack.field_190927_a;
        }

        return new ItemStack(item, count, this.meta);
    }
}
