/*
 * Produces the table loot a mob would normally drop by building an entity from its registry id,
 * reading that entity's loot table through reflection and rolling the table against a loot
 * context. The generate overloads do this only on server worlds and return an empty list on any
 * failure instead of throwing. getLootTable stores the reflected Method in a static field after
 * findLootTableMethod first finds it, and later calls reuse it. A lookup that finds nothing is not
 * stored, so it runs again on the next call.
 */
package ru.belmedex.spawnerloot.loot;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.EntityLiving;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.loot.LootContext;
import net.minecraft.world.storage.loot.LootTable;

public class AutoLootGenerator {
    /**
     * Filled lazily by getLootTable and shared by every call without synchronization; null means
     * no lookup has succeeded yet.
     */
    private static Method getLootTableMethod = null;

    /**
     * Same as the four-argument form with a luck of zero.
     */
    public static List<ItemStack> generate(World world, Random random, String mobId) {
        return generate(world, random, mobId, 0.0F);
    }

    /**
     * Returns a new mutable list when the table rolls and an immutable empty list otherwise, so a
     * caller that wants to add to the result must copy it first, as LootManager does with addAll.
     */
    public static List<ItemStack> generate(World world, Random random, String mobId, float luck) {
        // Loot contexts are built on a WorldServer, so any other world gets nothing.
        if (!(world instanceof WorldServer)) {
            return Collections.emptyList();
        }
        if (mobId == null || mobId.trim().isEmpty()) {
            return Collections.emptyList();
        }

        // The entity exists only to supply its loot table and to act as the context's looted
        // entity; this code never adds it to the world.
        Entity entity = EntityList.func_188429_b(new ResourceLocation(mobId), world);
        // An id that does not resolve, or that resolves to an entity that is not an EntityLiving,
        // yields no loot.
        if (!(entity instanceof EntityLiving)) {
            return Collections.emptyList();
        }

        EntityLiving living = (EntityLiving) entity;
        ResourceLocation lootTableLoc = getLootTable(living);
        if (lootTableLoc == null) {
            return Collections.emptyList();
        }

        try {
            // Looking up and rolling the table share one try, so any Throwable from either step is
            // logged and becomes an empty list.
            LootTable table = world.func_184146_ak().func_186521_a(lootTableLoc);

            // The context carries the throwaway entity, a fixed damage source and the given luck;
            // the table's own conditions decide which of these matter.
            LootContext context = new LootContext.Builder((WorldServer) world)
                    .func_186472_a(living)
                    .func_186473_a(DamageSource.field_76377_j)
                    .func_186469_a(luck)
                    .func_186471_a();

            return new ArrayList<ItemStack>(table.func_186462_a(random, context));
        } catch (Throwable t) {
            System.out.println("[SpawnerLoot] Failed to generate auto loot for " + mobId + ": " + t.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Returns null when no method was found, when the call threw, or when the result is not a
     * ResourceLocation, which includes null.
     */
    private static ResourceLocation getLootTable(EntityLiving living) {
        try {
            if (getLootTableMethod == null) {
                getLootTableMethod = findLootTableMethod();
                if (getLootTableMethod == null) {
                    return null;
                }
                // The matched method need not be public, so access checks are turned off before it
                // is invoked.
                getLootTableMethod.setAccessible(true);
            }

            // Invocation is virtual, so a subclass override of the found method supplies the table
            // for that particular mob.
            Object result = getLootTableMethod.invoke(living);
            if (result instanceof ResourceLocation) {
                return (ResourceLocation) result;
            }
            return null;
        } catch (Throwable t) {
            System.out.println("[SpawnerLoot] Failed to read entity loot table: " + t.getMessage());
            return null;
        }
    }

    /**
     * Walks up from EntityLiving through each superclass, looking only at methods declared on that
     * class, and returns the first one named getLootTable or func_184647_J that takes no arguments
     * and returns a ResourceLocation type; returns null if none matches.
     */
    private static Method findLootTableMethod() {
        Class<?> current = EntityLiving.class;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                boolean goodName = method.getName().equals("getLootTable") || method.getName().equals("func_184647_J");
                boolean goodSignature = method.getParameterTypes().length == 0
                        && ResourceLocation.class.isAssignableFrom(method.getReturnType());
                if (goodName && goodSignature) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }
}
