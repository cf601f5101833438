/*
 * Finds an item inventory next to a spawner by checking the six neighbouring blocks for a tile
 * entity that exposes the Forge item handler capability.
 */
package ru.belmedex.spawnerloot.util;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

public final class OutputFinder {
    private OutputFinder() {
    }

    /**
     * Sides are tried in Direction.values() order, so when several neighbours qualify the first
     * match wins; returns null when none does, so callers must check for null.
     */
    public static IItemHandler findOutput(World world, BlockPos spawnerPos) {
        for (Direction direction : Direction.values()) {
            BlockPos targetPos = spawnerPos.func_177972_a(direction);
            TileEntity tile = world.func_175625_s(targetPos);
            if (tile == null) {
                continue;
            }
            // Query the neighbour from the side facing the spawner
            LazyOptional<IItemHandler> optional = tile.getCapability(
                CapabilityItemHandler.ITEM_HANDLER_CAPABILITY,
                direction.func_176734_d()
            );
            // orElse(null) turns an absent capability into null, which lets the loop move on to
            // the next side.
            IItemHandler handler = optional.orElse(null);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }
}
