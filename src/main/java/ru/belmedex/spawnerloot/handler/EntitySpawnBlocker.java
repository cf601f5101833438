/*
 * Cancels a living entity's entry into a server world when a stabilized spawner with the same mob
 * id is close by. For each joining entity it scans every block position in a cube of side
 * 2*radius+1 centred on the entity. It compares each stabilized spawner's mob id with the entity's
 * registry name, and the first match cancels the event.
 */
package ru.belmedex.spawnerloot.handler;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLiving;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.util.SpawnerUtils;

/**
 * Cancels spawns of living mobs whose type matches the mob of a nearby stabilized spawner.
 */
public class EntitySpawnBlocker {

    @SubscribeEvent
    public void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld() == null || event.getWorld().field_72995_K) {
            return;
        }

        Entity entity = event.getEntity();
        if (!(entity instanceof EntityLiving)) {
            return;
        }

        // An entity with no registry key cannot be compared with a spawner's mob id, so it is let
        // through.
        ResourceLocation entityKey = EntityList.func_191301_a(entity);
        if (entityKey == null) {
            return;
        }
        String entityId = entityKey.toString();
        BlockPos entityPos = entity.func_180425_c();
        int radius = SpawnerLoot.CONFIG.spawnBlockRadius;

        // Radius 2 covers 5*5*5 = 125 positions, and radius 0 checks only the entity's own block.
        for (BlockPos pos : BlockPos.func_177980_a(entityPos.func_177982_a(-radius, -radius, -radius), entityPos.func_177982_a(radius, radius, radius))) {
            TileEntity te = event.getWorld().func_175625_s(pos);
            if (!SpawnerUtils.isStabilizedSpawner(te)) {
                continue;
            }

            String spawnerMobId = SpawnerUtils.getMobId(te);
            // Calling equals on the non-null entityId means a null spawner mob id never matches.
            if (entityId.equals(spawnerMobId)) {
                event.setCanceled(true);
                if (SpawnerLoot.CONFIG.debugLog) {
                    System.out.println("[SpawnerLoot] Blocked spawn " + entityId + " near " + pos);
                }
                return;
            }
        }
    }
}
