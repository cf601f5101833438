/*
 * Checks how SpawnerUtils reads the mob id and the tier from a TileStabilizedSpawner, first from
 * the mob soul and tier fields and, when those are empty, from nested compounds in the tile data.
 * Mob ids come back in lowercase with the "minecraft" namespace, or null when the name is refused.
 */
package ru.belmedex.spawnerloot.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brandon3055.draconicevolution.DEFeatures;
import com.brandon3055.draconicevolution.blocks.tileentity.TileStabilizedSpawner;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.Test;

class SpawnerUtilsTest {

    /**
     * Puts the name under EntityName in a new mob soul tag and places the soul in the spawner, so
     * getMobId can only read it from there.
     */
    private static String mobOfSoul(String entityName) {
        TileStabilizedSpawner spawner = new TileStabilizedSpawner();
        ItemStack soul = new ItemStack(DEFeatures.mobSoul);
        soul.func_77982_d(new NBTTagCompound());
        soul.func_77978_p().func_74778_a("EntityName", entityName);
        spawner.mobSoul.value = soul;
        return SpawnerUtils.getMobId(spawner);
    }

    @Test
    void mobIdsAreNormalised() {
        // Spaces are trimmed, case is lowered and "minecraft:" is added, so " Zombie " gives
        // "minecraft:zombie".
        assertEquals("minecraft:zombie", mobOfSoul(" Zombie "));
        assertEquals("minecraft:skeleton", mobOfSoul("MINECRAFT:Skeleton"));
        assertNull(mobOfSoul("blaze"));
        // Item and item frame ids give null.
        assertNull(mobOfSoul("minecraft:item"));
        assertNull(mobOfSoul("minecraft:item_frame"));
    }

    @Test
    void tierAndMobAreFoundInNestedDataWhenTheFieldsAreEmpty() {
        TileStabilizedSpawner spawner = new TileStabilizedSpawner();
        // With the tier field null and no data, the tier falls back to BASIC and there is no mob.
        spawner.spawnerTier.value = null;
        assertEquals("BASIC", SpawnerUtils.getSpawnerTier(spawner));
        assertNull(SpawnerUtils.getMobId(spawner));

        // The "Tier" value "unknown" at the top level is passed over, and the search goes into
        // "Deeper". There "tier_draconic" gives DRACONIC, and "Creeper" gives "minecraft:creeper".
        NBTTagCompound info = new NBTTagCompound();
        info.func_74778_a("Tier", "unknown");
        NBTTagCompound deeper = new NBTTagCompound();
        deeper.func_74778_a("SpawnerTier", "tier_draconic");
        deeper.func_74778_a("MobID", "Creeper");
        info.func_74782_a("Deeper", deeper);
        spawner.getTileData().func_74782_a("Spawner", info);
        assertEquals("DRACONIC", SpawnerUtils.getSpawnerTier(spawner));
        assertEquals("minecraft:creeper", SpawnerUtils.getMobId(spawner));
    }
}
