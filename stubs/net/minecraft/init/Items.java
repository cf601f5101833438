// Stand-in for Minecraft 1.12.2's Items: the vanilla items the mod names.
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    public static final Item field_151153_ao = new Item().setRegistryName("minecraft", "golden_apple").func_77655_b("appleGold");
    public static final Item field_151156_bN = new Item().setRegistryName("minecraft", "nether_star").func_77655_b("netherStar");
    public static final Item field_151062_by = new Item().setRegistryName("minecraft", "experience_bottle").func_77655_b("expBottle");
}
