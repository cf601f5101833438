// Stand-in for Minecraft 1.12.2's Bootstrap: fills the item registry with the vanilla items that
// the mod names, that its prestige items are, and that the stand-in mobs' loot tables drop.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;

public class Bootstrap {
    private static final String[] PLAIN_ITEMS = {
        "rotten_flesh", "bone", "arrow", "gunpowder", "string", "spider_eye", "blaze_rod",
        "slime_ball", "magma_cream", "glowstone_dust", "sugar", "redstone", "glass_bottle",
        "stick", "iron_ingot", "carrot", "potato", "coal", "dirt"
    };

    public static void func_151354_b() {
        Item.field_150901_e.clear();
        register(Items.field_151153_ao);
        register(Items.field_151156_bN);
        register(Items.field_151062_by);
        register(new Item().setRegistryName("minecraft", "ender_pearl").func_77625_d(16));
        for (String name : PLAIN_ITEMS) {
            register(new Item().setRegistryName("minecraft", name));
        }
        for (Block block : new Block[] {Blocks.field_150484_ah, Blocks.field_150475_bE}) {
            register(Item.func_150898_a(block) != null ? Item.func_150898_a(block) : new ItemBlock(block));
        }
    }

    public static void register(Item item) {
        Item.field_150901_e.func_82595_a(item.getRegistryName(), item);
    }
}
