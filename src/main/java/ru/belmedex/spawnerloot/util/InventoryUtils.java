/*
 * Checks whether item stacks fit into an item handler, and inserts them. canInsertStack and
 * insertStack work on the real handler with a copy of the stack. canInsertAll runs the whole list
 * against a SimulatedHandler, so space used by earlier stacks counts against later ones and the
 * real inventory is left untouched.
 */
package ru.belmedex.spawnerloot.util;

import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class InventoryUtils {

    public static boolean canInsertStack(IItemHandler handler, ItemStack stack) {
        if (handler == null || stack.func_190926_b()) {
            return false;
        }

        // Simulated insert: an empty remainder means the whole stack would fit, and nothing is
        // changed.
        ItemStack result = ItemHandlerHelper.insertItem(handler, stack.func_77946_l(), true);

        return result.func_190926_b();
    }

    public static boolean canInsertAll(IItemHandler handler, List<ItemStack> stacks) {
        if (handler == null) {
            return false;
        }

        // Real inserts go into this copy, so slots filled by one stack count against the next.
        // Null or empty entries are skipped, and an empty list returns true.
        SimulatedHandler simulated = new SimulatedHandler(handler);

        for (ItemStack stack : stacks) {
            if (stack == null || stack.func_190926_b()) {
                continue;
            }

            ItemStack remaining = ItemHandlerHelper.insertItem(simulated, stack.func_77946_l(), false);
            if (!remaining.func_190926_b()) {
                return false;
            }
        }

        return true;
    }

    public static boolean insertStack(IItemHandler handler, ItemStack stack) {
        if (handler == null || stack.func_190926_b()) {
            return false;
        }

        // Inserts for real. A partial fit still moves what fits and then returns false.
        ItemStack remaining = ItemHandlerHelper.insertItem(handler, stack.func_77946_l(), false);

        return remaining.func_190926_b();
    }
}
