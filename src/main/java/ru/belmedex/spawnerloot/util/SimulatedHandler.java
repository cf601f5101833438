/*
 * Stands in for an item handler during a dry run. The constructor copies each slot's stack and
 * limit from a real handler, and insertItem then fills those copies using the usual stacking
 * rules. Nothing done here reaches the original handler, and extraction always returns nothing.
 */
package ru.belmedex.spawnerloot.util;

import net.minecraft.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public class SimulatedHandler implements IItemHandler {

    /**
     * Copies of the original slots. insertItem grows these in place when it is not simulating.
     */
    private final ItemStack[] stacks;
    private final int[] limits;

    public SimulatedHandler(IItemHandler original) {
        this.stacks = new ItemStack[original.getSlots()];
        this.limits = new int[original.getSlots()];

        for (int i = 0; i < original.getSlots(); i++) {
            this.stacks[i] = original.getStackInSlot(i).func_77946_l();
            this.limits[i] = original.getSlotLimit(i);
        }
    }

    @Override
    public int getSlots() {
        return this.stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return this.stacks[slot];
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack == null || stack.func_190926_b()) {
            return ItemStack.field_190927_a;
        }

        ItemStack existing = this.stacks[slot];
        // Room in a slot is the smaller of the slot limit and the item's max stack size, minus
        // what is already there. Example: limit 64, an item that stacks to 16 and 10 already
        // present leaves 6, so inserting 10 places 6 and returns a stack of 4.
        int limit = Math.min(this.limits[slot], stack.func_77976_d());

        if (!existing.func_190926_b()) {
            // A slot holding a different item takes nothing, and the input is returned unchanged.
            if (!ItemHandlerHelper.canItemStacksStack(existing, stack)) {
                return stack;
            }
            limit -= existing.func_190916_E();
        }

        if (limit <= 0) {
            return stack;
        }

        int inserted = Math.min(limit, stack.func_190916_E());

        // When simulate is set, only the remainder is computed and the copied slots stay as they
        // were.
        if (!simulate) {
            if (existing.func_190926_b()) {
                // An empty slot receives a copy cut down to the inserted count, so the caller's
                // stack is not modified.
                ItemStack copy = stack.func_77946_l();
                copy.func_190920_e(inserted);
                this.stacks[slot] = copy;
            } else {
                existing.func_190917_f(inserted);
            }
        }

        if (inserted >= stack.func_190916_E()) {
            return ItemStack.field_190927_a;
        }

        ItemStack remaining = stack.func_77946_l();
        remaining.func_190918_g(inserted);
        return remaining;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // Always returns empty, because this handler only models insertion.
        return ItemStack.field_190927_a;
    }

    @Override
    public int getSlotLimit(int slot) {
        return this.limits[slot];
    }
}
