// Stand-in for Minecraft 1.12.2's LootTable: entries of item, metadata, count range and chance,
// each rolled on its own with the given Random. An entry whose item is not registered gives
// nothing.
package net.minecraft.world.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class LootTable {
    public static final LootTable field_186464_a = new LootTable();

    private final Entry[] entries;

    public LootTable(Entry... entries) {
        this.entries = entries;
    }

    public List<ItemStack> func_186462_a(Random random, LootContext context) {
        List<ItemStack> drops = new ArrayList<>();
        for (Entry entry : entries) {
            if (random.nextFloat() >= entry.chance) {
                continue;
            }
            int count = entry.min + random.nextInt(entry.max - entry.min + 1);
            Item item = Item.field_150901_e.func_82594_a(new ResourceLocation(entry.item));
            if (count > 0 && item != null) {
                drops.add(new ItemStack(item, count, entry.meta));
            }
        }
        return drops;
    }

    public static class Entry {
        final String item;
        final int meta;
        final int min;
        final int max;
        final float chance;

        public Entry(String item, int meta, int min, int max, float chance) {
            this.item = item;
            this.meta = meta;
            this.min = min;
            this.max = max;
            this.chance = chance;
        }
    }
}
