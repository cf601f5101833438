/*
 * Drives periodic loot generation for every stabilized spawner in loaded server worlds. Once per
 * second, each world's end-of-tick pass adds 20 to a per-position timer kept in a map per
 * dimension. When the timer reaches the spawner's interval (the tier interval shortened by level
 * and prestige), it resets and processSpawner asks LootManager for loot if the spawner has a mob
 * id and an output inventory. Stale positions are pruned after every scan, and a dimension's
 * timers are dropped when its world unloads.
 */
package ru.belmedex.spawnerloot.handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.loot.LootManager;
import ru.belmedex.spawnerloot.util.ChestFinder;
import ru.belmedex.spawnerloot.util.SpawnerProgression;
import ru.belmedex.spawnerloot.util.SpawnerUtils;

public class SpawnerTickHandler {

    private final Map<Integer, Map<BlockPos, Integer>> timersByDimension = new HashMap<>();

    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        // World tick events fire in both phases, and keeping only END runs the scan once per world
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        World world = event.world;
        if (world == null || world.field_72995_K) {
            return;
        }

        // Spawners are only checked once per second; timers advance by 20 ticks per check.
        if ((world.func_82737_E() % 20L) != 0L) {
            return;
        }

        int dimension = world.field_73011_w.getDimension();
        Map<BlockPos, Integer> timers = timersByDimension.computeIfAbsent(dimension, k -> new HashMap<>());

        // Scan all loaded tile entities of the world.
        for (TileEntity te : world.field_147482_g) {
            if (!SpawnerUtils.isStabilizedSpawner(te)) {
                continue;
            }

            BlockPos pos = te.func_174877_v();
            String tier = SpawnerUtils.getSpawnerTier(te);
            int baseInterval = SpawnerLoot.CONFIG.getIntervalTicks(tier);
            SpawnerProgression.Snapshot prog = SpawnerProgression.get(te);
            int interval = SpawnerProgression.applySpeedBonus(baseInterval, prog.level, prog.prestige);

            // Example: an interval of 30 gives 20 after the first check and 40 after the second,
            // which fires. The real period is the interval rounded up to a multiple of 20.
            int timer = timers.getOrDefault(pos, 0) + 20;

            if (timer >= interval) {
                timer = 0;
                // The timer resets even when processSpawner produces nothing because the mob id or
                // output inventory is missing, so that cycle is spent.
                processSpawner(world, pos, te, tier);
            }

            timers.put(pos, timer);
        }

        cleanupUnloadedPositions(world, timers);
    }

    private void processSpawner(World world, BlockPos pos, TileEntity te, String tier) {
        String entityId = SpawnerUtils.getMobId(te);

        if (entityId == null || entityId.isEmpty()) {
            if (SpawnerLoot.CONFIG.debugLog) {
                System.out.println("[SpawnerLoot] No mob id at " + pos);
                SpawnerUtils.debugDumpNBT(te);
            }
            return;
        }

        if (ChestFinder.findOutput(world, pos) == null) {
            return;
        }

        LootManager.generateLoot(world, pos, entityId, tier);
    }

    /**
     * Removes positions whose block is not loaded or no longer holds a stabilized spawner, so a
     * spawner placed later at the same spot starts its timer from zero.
     */
    private void cleanupUnloadedPositions(World world, Map<BlockPos, Integer> timers) {
        Iterator<BlockPos> iterator = timers.keySet().iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            if (!world.func_175667_e(pos) || !SpawnerUtils.isStabilizedSpawner(world.func_175625_s(pos))) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event) {
        if (event.getWorld() == null || event.getWorld().field_72995_K) {
            return;
        }
        timersByDimension.remove(event.getWorld().field_73011_w.getDimension());
    }
}
