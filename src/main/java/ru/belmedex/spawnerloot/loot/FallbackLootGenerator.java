/*
 * Supplies hard-coded drops for three mob ids, which LootManager uses when automatic table loot
 * produced nothing. Each listed item gets its own independent chance roll in add. The count then
 * comes from a LootEntry created with chance 1.0, so the outer roll alone decides whether the item
 * drops.
 */
package ru.belmedex.spawnerloot.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.item.ItemStack;

public class FallbackLootGenerator {
    public static List<ItemStack> generate(Random random, String mobId) {
        if (mobId == null || mobId.trim().isEmpty()) {
            return Collections.emptyList();
        }

        // Matching ignores case. Any other id falls to the default branch and gets an empty,
        // mutable list.
        String key = mobId.toLowerCase(Locale.ROOT);
        List<ItemStack> result = new ArrayList<ItemStack>();

        switch (key) {
            case "thermalfoundation:basalz":
                add(result, random, "thermalfoundation:material", 2052, 1, 1, 1.00D);
                add(result, random, "thermalfoundation:material", 2053, 1, 2, 0.50D);
                add(result, random, "thermalfoundation:material", 770, 1, 1, 0.30D);
                break;
            case "thermalfoundation:blizz":
                add(result, random, "thermalfoundation:material", 2048, 1, 1, 1.00D);
                add(result, random, "thermalfoundation:material", 2049, 1, 2, 0.50D);
                add(result, random, "thermalfoundation:material", 772, 1, 1, 0.30D);
                break;
            case "thermalfoundation:blitz":
                add(result, random, "thermalfoundation:material", 2050, 1, 1, 1.00D);
                add(result, random, "thermalfoundation:material", 2051, 1, 2, 0.50D);
                add(result, random, "thermalfoundation:material", 771, 1, 1, 0.30D);
                break;
            default:
                break;
        }

        return result;
    }

    private static void add(List<ItemStack> result, Random random, String itemId, int meta, int min, int max, double chance) {
        // nextDouble is in [0, 1), so a chance of 1.00 always passes and 0.30 passes about three
        // times in ten.
        if (random.nextDouble() > chance) {
            return;
        }

        // With chance 1.0 the entry's own roll cannot fail, so it only supplies the min..max
        // count; for example, min 1 and max 2 gives one or two items.
        LootEntry entry = new LootEntry(itemId, meta, min, max, 1.0D);
        ItemStack stack = entry.createStack(random);
        // An item id missing from the registry gives an empty stack, which is skipped rather than
        // added.
        if (!stack.func_190926_b()) {
            result.add(stack);
        }
    }
}
