// Stand-in for Minecraft 1.12.2's TileEntityChest: an inventory (27 slots unless told otherwise)
// offered as an item handler on every side.
package net.minecraft.tileentity;

import net.minecraft.util.EnumFacing;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public class TileEntityChest extends TileEntity {
    private final ItemStackHandler inventory;

    public TileEntityChest() {
        this(27);
    }

    public TileEntityChest(int slots) {
        this.inventory = new ItemStackHandler(slots);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getCapability(Capability<T> capability, EnumFacing facing) {
        return capability == CapabilityItemHandler.ITEM_HANDLER_CAPABILITY ? (T) inventory : null;
    }
}
