/*
 * Collects positions that may hold a stabilized spawner, then swaps that spawner's logic for
 * SLRSpawnerLogic on the server thread instead of inside the event that found it. Chunk loads and
 * block placements add positions to a pending set. Each server tick start then drains up to 256 of
 * them in insertion order and injects into the tile found at each one. A position whose tile is
 * still null is queued again up to 20 times.
 */
package ru.belmedex.spawnerloot.integration;

import com.brandon3055.draconicevolution.blocks.tileentity.TileStabilizedSpawner;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.belmedex.spawnerloot.SpawnerLoot;

public class SpawnerIntegrationHandler {
    private static final int STARTUP_GUARD_TICKS = 32767;
    /**
     * This caps the work per tick: with 600 pending positions, the first 256 are handled now and
     * the rest on later ticks.
     */
    private static final int MAX_TARGETS_PER_TICK = 256;
    private static final int MAX_NULL_RETRIES = 20;
    /**
     * Entries are ordered by insertion and deduplicated by world identity and position, so an
     * entry queued twice for the same place is stored once.
     */
    private final Set<PendingTarget> pending = Collections.synchronizedSet(new LinkedHashSet<PendingTarget>());

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getWorld() instanceof ServerWorld)) return;
        ServerWorld world = (ServerWorld)event.getWorld();
        IChunk chunk = event.getChunk();
        // Every position the chunk reports is queued without checking its type, and inject later
        // filters out anything that is not a TileStabilizedSpawner.
        for (BlockPos rawPos : chunk.func_203066_o()) {
            this.pending.add(new PendingTarget(world, rawPos.func_185334_h(), 0));
        }
    }

    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        IWorld iWorld = event.getWorld();
        if (!(iWorld instanceof ServerWorld)) return;
        this.pending.add(new PendingTarget((ServerWorld)iWorld, event.getPos().func_185334_h(), 0));
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || this.pending.isEmpty()) return;
        PendingTarget[] targets;
        // The drain is synchronized on the set itself, because iterating a synchronizedSet
        // requires holding its lock. This keeps the copy-and-remove from interleaving with the
        // event handlers.
        synchronized (this.pending) {
            int count = Math.min(MAX_TARGETS_PER_TICK, this.pending.size());
            targets = new PendingTarget[count];
            int i = 0;
            Iterator<PendingTarget> it = this.pending.iterator();
            while (it.hasNext() && i < count) {
                targets[i++] = it.next();
                it.remove();
            }
        }
        for (PendingTarget target : targets) {
            // Positions rejected by func_175667_e are dropped without a retry.
            if (target == null || target.world == null || !target.world.func_175667_e(target.pos)) continue;
            TileEntity tile = target.world.func_175625_s(target.pos);
            if (tile == null) {
                // Retries go to the end of the queue, so they are looked at again on a later tick.
                // Counting starts at 0, which allows 21 lookups before the entry is abandoned. If
                // the same position was queued again in the meantime, add keeps the existing entry
                // and the retry is discarded.
                if (target.retries < MAX_NULL_RETRIES) this.pending.add(target.retry());
                else SpawnerLoot.LOGGER.debug("SLR abandoned unresolved tile at {} after {} retries", target.pos, target.retries);
                continue;
            }
            this.inject(tile);
        }
    }

    private void inject(TileEntity tile) {
        if (!(tile instanceof TileStabilizedSpawner)) return;
        TileStabilizedSpawner spawner = (TileStabilizedSpawner)tile;
        // Skipping tiles that already run the new logic means repeated chunk loads never reset the
        // guard on an active spawner.
        if (spawner.spawnerLogic instanceof SLRSpawnerLogic) return;
        // Hold the spawner on the startup guard until the new logic releases it.
        spawner.startSpawnDelay.set(STARTUP_GUARD_TICKS);
        // 32767 is the largest short value and the exact value SLRSpawnerLogic checks for.
        // resetDelay never produces it, so it marks only a freshly injected spawner.
        spawner.spawnDelay.set((short)STARTUP_GUARD_TICKS);
        spawner.spawnerLogic = new SLRSpawnerLogic(spawner);
        SpawnerLoot.LOGGER.debug("SLR safe deferred logic injection at {}", spawner.func_174877_v());
    }

    private static final class PendingTarget {
        private final ServerWorld world;
        private final BlockPos pos;
        private final int retries;

        private PendingTarget(ServerWorld world, BlockPos pos, int retries) {
            this.world = world;
            this.pos = pos;
            this.retries = retries;
        }

        private PendingTarget retry() {
            return new PendingTarget(this.world, this.pos, this.retries + 1);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof PendingTarget)) return false;
            PendingTarget other = (PendingTarget)obj;
            // Worlds are compared by reference, and hashCode uses identityHashCode to match, so
            // the retry count plays no part in equality.
            return this.world == other.world && this.pos.equals(other.pos);
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(this.world) + this.pos.hashCode();
        }
    }
}
