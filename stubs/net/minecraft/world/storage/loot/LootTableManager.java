// Stand-in for Minecraft 1.12.2's LootTableManager: plain vanilla-like loot tables of the
// stand-in mobs, by id. An unknown id gives the empty table.
package net.minecraft.world.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class LootTableManager {
    private static final Map<ResourceLocation, LootTable> TABLES = new HashMap<>();

    static {
        // Vanilla requires a player kill for the iron ingot and spider eye; here only chance
        // decides.
        table("zombie", new LootTable.Entry("rotten_flesh", 0, 0, 2, 1.0F), new LootTable.Entry("iron_ingot", 0, 1, 1, 0.025F));
        table("skeleton", new LootTable.Entry("arrow", 0, 0, 2, 1.0F), new LootTable.Entry("bone", 0, 0, 2, 1.0F));
        table("creeper", new LootTable.Entry("gunpowder", 0, 0, 2, 1.0F));
        table("spider", new LootTable.Entry("string", 0, 0, 2, 1.0F), new LootTable.Entry("spider_eye", 0, 1, 1, 0.33F));
        table("enderman", new LootTable.Entry("ender_pearl", 0, 0, 1, 1.0F));
        table("blaze", new LootTable.Entry("blaze_rod", 0, 0, 1, 1.0F));
        table("slime", new LootTable.Entry("slime_ball", 0, 0, 2, 1.0F));
        table("magma_cube", new LootTable.Entry("magma_cream", 0, 0, 1, 0.5F));
        // Vanilla picks one to three of these by weight; here each rolls separately at 30%.
        table("witch", new LootTable.Entry("glowstone_dust", 0, 0, 2, 0.3F), new LootTable.Entry("sugar", 0, 0, 2, 0.3F),
                new LootTable.Entry("redstone", 0, 0, 2, 0.3F), new LootTable.Entry("spider_eye", 0, 0, 2, 0.3F),
                new LootTable.Entry("glass_bottle", 0, 0, 2, 0.3F), new LootTable.Entry("gunpowder", 0, 0, 2, 0.3F),
                new LootTable.Entry("stick", 0, 0, 2, 0.3F));
    }

    private static void table(String mob, LootTable.Entry... entries) {
        TABLES.put(new ResourceLocation("minecraft", "entities/" + mob), new LootTable(entries));
    }

    public LootTable func_186521_a(ResourceLocation id) {
        LootTable table = TABLES.get(id);
        return table == null ? LootTable.field_186464_a : table;
    }
}
