// Stand-in for Forge 1.12.2's ItemHandlerHelper: inserting into an inventory slot by slot.
package net.minecraftforge.items;

import java.util.Objects;

import net.minecraft.item.ItemStack;

public class ItemHandlerHelper {

    /**
     * Offers the stack to each slot in order and returns what is left over.
     */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.func_190926_b()) {
            return stack;
        }
        for (int i = 0; i < dest.getSlots(); i++) {
            stack = dest.insertItem(i, stack, simulate);
            if (stack.func_190926_b()) {
                return ItemStack.field_190927_a;
            }
        }
        return stack;
    }

    /**
     * Same item, same metadata and equal NBT.
     */
    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        if (a.func_190926_b() || b.func_190926_b() || a.func_77973_b() != b.func_77973_b()
                || a.func_77960_j() != b.func_77960_j()) {
            return false;
        }
        return Objects.equals(a.func_77978_p(), b.func_77978_p());
    }
}
