// Stand-in for Minecraft 1.12.2's ItemBlock: the item form of a block.
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemBlock extends Item {
    public ItemBlock(Block block) {
        setRegistryName(block.getRegistryName().func_110624_b(), block.getRegistryName().func_110623_a());
        BLOCK_TO_ITEM.put(block, this);
    }
}
