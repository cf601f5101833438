/*
 * Checks InventoryUtils fit tests on Forge ItemStackHandler inventories. Stacks in a list are
 * placed in order, so later ones see the space earlier ones used, and both the slot limit and the
 * item's own stack size cap each slot. Items are looked up by registry name after the game
 * bootstrap has run.
 */
package ru.belmedex.spawnerloot.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.init.Bootstrap;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InventoryUtilsTest {
    @BeforeAll
    static void items() {
        Bootstrap.func_151354_b();
    }

    /**
     * A name without a namespace, like "bone", resolves under "minecraft", as with any
     * ResourceLocation.
     */
    private static ItemStack stack(String id, int count) {
        return new ItemStack(Item.field_150901_e.func_82594_a(new ResourceLocation(id)), count);
    }

    @Test
    void laterStacksSeeTheRoomEarlierOnesTook() {
        ItemStackHandler chest = new ItemStackHandler(2);
        assertTrue(InventoryUtils.canInsertStack(chest, stack("bone", 64)));
        // Two slots take two stacks of 64; the null in between is skipped, not counted as a
        // failure.
        assertTrue(InventoryUtils.canInsertAll(chest, Arrays.asList(stack("bone", 64), null, stack("bone", 64))));
        // The first two stacks fill both slots, so the single bone left over has nowhere to go.
        assertFalse(InventoryUtils.canInsertAll(chest, Arrays.asList(stack("bone", 64), stack("bone", 64), stack("bone", 1))));
        // The check works on a copy: the chest itself stays empty.
        assertTrue(chest.getStackInSlot(0).func_190926_b());
    }

    @Test
    void anotherItemBlocksTheSlot() {
        ItemStackHandler chest = new ItemStackHandler(1);
        chest.setStackInSlot(0, stack("stick", 1));
        assertFalse(InventoryUtils.canInsertAll(chest, Arrays.asList(stack("bone", 1))));
        // One stick plus 63 makes exactly 64; 64 more would make 65.
        assertTrue(InventoryUtils.canInsertAll(chest, Arrays.asList(stack("stick", 63))));
        assertFalse(InventoryUtils.canInsertAll(chest, Arrays.asList(stack("stick", 64))));
    }

    @Test
    void slotLimitAndMaxStackSizeBothCap() {
        ItemStackHandler small = new ItemStackHandler(1) {
            @Override
            public int getSlotLimit(int slot) {
                return 16;
            }
        };
        // With a 16 limit, 10 and 6 exactly fill the slot, while 17 overflows it.
        assertTrue(InventoryUtils.canInsertAll(small, Arrays.asList(stack("stick", 10), stack("stick", 6))));
        assertFalse(InventoryUtils.canInsertAll(small, Arrays.asList(stack("stick", 17))));
        // The default slot allows 64, but ender pearls stack to 16, so a 17th pearl doesn't fit.
        assertFalse(InventoryUtils.canInsertAll(new ItemStackHandler(1), Arrays.asList(stack("ender_pearl", 16), stack("ender_pearl", 1))));
    }
}
