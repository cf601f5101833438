// Stand-in for Forge 1.12.2's ItemStackHandler: a plain inventory of slots that holds stacks up
// to the lower of the slot limit (64) and the item's max stack size.
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    /**
     * Forge keeps these slots in a NonNullList; this stub uses a plain array filled with the empty
     * stack.
     */
    protected final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        this.stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.field_190927_a);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.func_190926_b()) {
            return ItemStack.field_190927_a;
        }
        ItemStack present = stacks[slot];
        int room = Math.min(getSlotLimit(slot), stack.func_77976_d());
        if (!present.func_190926_b()) {
            if (!ItemHandlerHelper.canItemStacksStack(stack, present)) {
                return stack;
            }
            room -= present.func_190916_E();
        }
        if (room <= 0) {
            return stack;
        }
        int moved = Math.min(room, stack.func_190916_E());
        if (!simulate) {
            if (present.func_190926_b()) {
                stacks[slot] = stack.func_77946_l();
                stacks[slot].func_190920_e(moved);
            } else {
                // Forge's handler calls onContentsChanged after each change; this stub has no such
                // hook.
                present.func_190917_f(moved);
            }
        }
        if (moved == stack.func_190916_E()) {
            return ItemStack.field_190927_a;
        }
        ItemStack rest = stack.func_77946_l();
        rest.func_190918_g(moved);
        return rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = stacks[slot];
        if (amount <= 0 || present.func_190926_b()) {
            return ItemStack.field_190927_a;
        }
        ItemStack taken = present.func_77946_l();
        taken.func_190920_e(Math.min(amount, present.func_190916_E()));
        if (!simulate) {
            present.func_190918_g(taken.func_190916_E());
            if (present.func_190926_b()) {
                stacks[slot] = ItemStack.field_190927_a;
            }
        }
        return taken;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }
}
