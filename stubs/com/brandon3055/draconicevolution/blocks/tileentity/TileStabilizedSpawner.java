// Stand-in for Draconic Evolution 1.12.2's TileStabilizedSpawner: the spawner's tier and the Mob
// Soul it holds, in the public fields the mod reads. It spawns nothing by itself.
package com.brandon3055.draconicevolution.blocks.tileentity;

import com.brandon3055.brandonscore.lib.datamanager.ManagedEnum;
import com.brandon3055.brandonscore.lib.datamanager.ManagedStack;

import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;

public class TileStabilizedSpawner extends TileEntity {
    public final ManagedEnum<SpawnerTier> spawnerTier = new ManagedEnum<>(SpawnerTier.BASIC);
    public final ManagedStack mobSoul = new ManagedStack(ItemStack.field_190927_a);

    public enum SpawnerTier {
        BASIC,
        WYVERN,
        DRACONIC,
        CHAOTIC
    }
}
