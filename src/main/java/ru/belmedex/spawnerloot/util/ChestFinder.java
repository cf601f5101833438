/*
 * Looks at the six blocks touching a spawner and returns the item handler of the first
 * neighbouring tile entity that offers one, or null when none does.
 */
package ru.belmedex.spawnerloot.util;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

public class ChestFinder {

    public static IItemHandler findOutput(World world, BlockPos spawnerPos) {
        // Faces run in EnumFacing declaration order (down, up, north, south, west, east), so a
        // container below the spawner wins over one beside it.
        for (EnumFacing face : EnumFacing.values()) {
            BlockPos pos = spawnerPos.func_177972_a(face);
            TileEntity te = world.func_175625_s(pos);

            if (te != null) {
                // The capability is requested for the neighbour's side that faces back toward the
                // spawner, since a block can expose different handlers on different sides.
                IItemHandler target = te.getCapability(
                        CapabilityItemHandler.ITEM_HANDLER_CAPABILITY,
                        face.func_176734_d()
                );

                if (target != null) {
                    return target;
                }
            }
        }

        return null;
    }
}
