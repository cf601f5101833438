/*
 * Rolls LootEntry many times with a seeded Random and collects the distinct counts seen, to check
 * how the chance is clamped, how an unknown item is handled, and how a bad count range is
 * repaired. A count of 0 is how a failed or empty roll shows up in the sets.
 */
package ru.belmedex.spawnerloot.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.init.Bootstrap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LootEntryTest {
    /**
     * The seed is fixed, but the same Random runs on through every call in a test, so each call
     * sees a different part of the sequence.
     */
    private final Random random = new Random(3L);

    @BeforeAll
    static void items() {
        Bootstrap.func_151354_b();
    }

    private static Set<Integer> setOf(Integer... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /**
     * Two hundred rolls are enough for a 50% chance to show both outcomes, so a one-value set
     * means that value is certain.
     */
    private Set<Integer> counts(LootEntry entry, double bonus) {
        Set<Integer> counts = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            counts.add(entry.createStack(random, bonus).func_190916_E());
        }
        return counts;
    }

    @Test
    void chancePlusBonusIsClamped() {
        // 0.3 + 0.9 clamps to 1, so every roll drops; -1 + 0.5 stays at or below 0, so none does.
        assertEquals(setOf(1), counts(new LootEntry("minecraft:bone", 0, 1, 1, 0.3D), 0.9D));
        assertEquals(setOf(0), counts(new LootEntry("minecraft:bone", 0, 1, 1, -1.0D), 0.5D));
        assertEquals(setOf(0, 1), counts(new LootEntry("minecraft:bone", 0, 1, 1, 0.5D), 0.0D));
    }

    @Test
    void unknownItemGivesNothing() {
        assertTrue(new LootEntry("minecraft:unobtainium", 0, 1, 1).createStack(random).func_190926_b());
    }

    @Test
    void countRangeIsRepaired() {
        // min 3 with max 1 raises max to 3. The four-argument constructor always drops.
        assertEquals(setOf(3), counts(new LootEntry("minecraft:bone", 0, 3, 1), 0.0D));
        assertEquals(setOf(0), counts(new LootEntry("minecraft:bone", 0, -2, 0), 0.0D));
        // A negative min is raised to 0, so -2..0 gives only 0, and -2..2 gives 0 to 2.
        assertEquals(setOf(0, 1, 2), counts(new LootEntry("minecraft:bone", 0, -2, 2), 0.0D));
    }
}
