// Stand-in for Minecraft 1.12.2's Blocks: the vanilla blocks the mod names.
package net.minecraft.init;

import net.minecraft.block.Block;

public class Blocks {
    public static final Block field_150484_ah = new Block("minecraft:diamond_block");
    public static final Block field_150475_bE = new Block("minecraft:emerald_block");
}
