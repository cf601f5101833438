// Stand-in for Brandon's Core 1.12.2's ManagedStack: a synced tile field holding an item stack.
package com.brandon3055.brandonscore.lib.datamanager;

import net.minecraft.item.ItemStack;

public class ManagedStack {
    public ItemStack value;

    public ManagedStack(ItemStack value) {
        this.value = value;
    }
}
