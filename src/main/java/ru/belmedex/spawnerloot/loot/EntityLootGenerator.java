/*
 * Turns a mob soul item stack into drop stacks by trying several resolvers in a fixed order: the
 * Ice and Fire dragon adapter, the entity's loot table, the same table with a fake player as
 * killer, and then killing a temporary entity and capturing its drops. The last two run only when
 * their config switches are on. Each attempt builds its own temporary entity from the soul through
 * createEntity. A hint map keyed by mob id is shared by all calls and remembers which path worked,
 * so later calls for the same mob skip attempts that failed before. Every outcome is wrapped in a
 * Result that names the resolver that produced it.
 */
package ru.belmedex.spawnerloot.loot;

import com.brandon3055.draconicevolution.items.MobSoul;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.loot.LootContext;
import net.minecraft.loot.LootParameterSets;
import net.minecraft.loot.LootParameters;
import net.minecraft.loot.LootTable;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;

public final class EntityLootGenerator {
    /**
     * Fixed UUID, so every fake player built for a player-kill retry has the same identity on
     * every call.
     */
    private static final UUID SLR_FAKE_PLAYER_UUID = UUID.fromString("58d66a3d-1fd1-4fd8-b5e4-b3d7338c0e91");

    private static final GameProfile SLR_FAKE_PLAYER_PROFILE =
            new GameProfile(SLR_FAKE_PLAYER_UUID, "[SLR]");

    /**
     * Keyed by the soul's mob id string and shared across calls; it is a concurrent map so
     * parallel generate calls can read and write it. Entries are added only when a call starts
     * with no hint, removed only when a cached dragon hint yields nothing, and dropped in bulk by
     * clearResolverCache.
     */
    private static final Map<String, ResolverHint> RESOLVER_HINTS = new ConcurrentHashMap<>();

    /**
     * Cached choice of the first path to try for a mob id; it is internal and is never returned to
     * callers.
     */
    private enum ResolverHint {
        ICE_AND_FIRE_DRAGON,
        NORMAL_LOOT_TABLE,
        PLAYER_OR_FALLBACK
    }

    /**
     * Reports to callers which path produced the stacks; EMPTY means nothing was produced.
     */
    public enum Resolver {
        ICE_AND_FIRE_DRAGON,
        LOOT_TABLE,
        PLAYER_LOOT_TABLE,
        DEATH_FALLBACK,
        EMPTY
    }

    public static final class Result {
        public final List<ItemStack> stacks;
        public final Resolver resolver;

        /**
         * Null arguments become an empty list and EMPTY, so callers can read both fields without
         * null checks.
         */
        private Result(List<ItemStack> stacks, Resolver resolver) {
            this.stacks = stacks == null ? Collections.emptyList() : stacks;
            this.resolver = resolver == null ? Resolver.EMPTY : resolver;
        }

        public boolean isEmpty() {
            return this.stacks.isEmpty();
        }
    }

    private EntityLootGenerator() {
    }

    /**
     * luck is passed only to the loot-table paths; the dragon adapter and the death fallback
     * ignore it.
     */
    public static Result generate(ServerWorld world, ItemStack soulStack, float luck) {
        if (world == null || soulStack == null || soulStack.func_190926_b()) {
            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }

        if (!(soulStack.func_77973_b() instanceof MobSoul)) {
            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }

        MobSoul soul = (MobSoul) soulStack.func_77973_b();
        String mobId = soul.getEntityString(soulStack);
        // With a null mob id no hint is ever read or stored, so every call runs the full chain.
        ResolverHint hint = mobId == null ? null : RESOLVER_HINTS.get(mobId);

        // If the cached dragon path yields nothing, the hint is removed, but the local hint is
        // still ICE_AND_FIRE_DRAGON. The hint == null block is therefore skipped and this call
        // goes straight to the player-kill retry and the fallback; the next call re-probes from
        // scratch.
        if (hint == ResolverHint.ICE_AND_FIRE_DRAGON) {
            Entity probe = createEntity(world, soul, soulStack);

            if (IceAndFireDragonLootAdapter.supports(probe)) {
                List<ItemStack> dragonLoot = IceAndFireDragonLootAdapter.generate(probe, world.field_73012_v);

                if (!dragonLoot.isEmpty()) {
                    return new Result(dragonLoot, Resolver.ICE_AND_FIRE_DRAGON);
                }
            }

            if (mobId != null) {
                RESOLVER_HINTS.remove(mobId);
            }
        } else if (hint == ResolverHint.NORMAL_LOOT_TABLE) {
            // An empty result here leaves the NORMAL_LOOT_TABLE hint in place and falls through to
            // the player-kill retry and the fallback.
            Result normal = generateLootTable(world, soulStack, luck, false);

            if (!normal.isEmpty()) {
                return normal;
            }
        }

        // No hint yet: probe every path in order and record the first that works.
        if (hint == null) {
            Entity probe = createEntity(world, soul, soulStack);

            if (IceAndFireDragonLootAdapter.supports(probe)) {
                if (mobId != null) {
                    // The dragon hint is stored before generating, so it stays even if this roll
                    // is empty; the next call then retries the adapter and removes the hint if
                    // that is also empty.
                    RESOLVER_HINTS.put(mobId, ResolverHint.ICE_AND_FIRE_DRAGON);
                }

                List<ItemStack> dragonLoot = IceAndFireDragonLootAdapter.generate(probe, world.field_73012_v);

                if (!dragonLoot.isEmpty()) {
                    return new Result(dragonLoot, Resolver.ICE_AND_FIRE_DRAGON);
                }
            }

            Result normal = generateLootTable(world, soulStack, luck, false);

            if (!normal.isEmpty()) {
                if (mobId != null) {
                    RESOLVER_HINTS.put(mobId, ResolverHint.NORMAL_LOOT_TABLE);
                }

                return normal;
            }

            // Stored even if the player-kill retry and the fallback below also return nothing.
            // Later calls then skip both the dragon probe and the normal table.
            if (mobId != null) {
                RESOLVER_HINTS.put(mobId, ResolverHint.PLAYER_OR_FALLBACK);
            }
        } else if (hint == ResolverHint.PLAYER_OR_FALLBACK) {
            // Cached fallback path: skip dragon/normal evaluation for this mob type.
        }

        // Config values are read on every call, so toggles take effect without clearing the hint
        // cache.
        if (SpawnerLootConfig.PLAYER_KILL_LOOT_RETRY_ENABLED.get()) {
            Result playerKill = generateLootTable(world, soulStack, luck, true);

            if (!playerKill.isEmpty()) {
                return playerKill;
            }
        }

        // With the fallback disabled, the result is EMPTY even when the player-kill retry was
        // skipped.
        if (!SpawnerLootConfig.DEATH_FALLBACK_ENABLED.get()) {
            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }

        Result fallback = generateCapturedDeath(world, soulStack);

        if (!fallback.isEmpty()) {
            return fallback;
        }

        return new Result(Collections.emptyList(), Resolver.EMPTY);
    }

    /**
     * Forces every mob id to be probed again on its next generate call.
     */
    public static void clearResolverCache() {
        RESOLVER_HINTS.clear();
    }

    public static int getResolverCacheSize() {
        return RESOLVER_HINTS.size();
    }

    /**
     * Builds a fresh entity and rolls its loot table once. Each failure (non-living or null
     * entity, no table id, empty roll, or any throwable) returns EMPTY, so generate moves on to
     * its next path.
     */
    private static Result generateLootTable(ServerWorld world, ItemStack soulStack, float luck, boolean simulatePlayerKill) {
        MobSoul soul = (MobSoul) soulStack.func_77973_b();
        Entity entity = createEntity(world, soul, soulStack);

        if (!(entity instanceof LivingEntity)) {
            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }

        LivingEntity living = (LivingEntity) entity;
        ResourceLocation lootId = living.func_213346_cF();

        if (lootId == null) {
            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }

        try {
            // Position parameter built from three coordinates read off the temporary entity.
            Vector3d origin = new Vector3d(living.func_226277_ct_(), living.func_226278_cu_(), living.func_226281_cx_());
            LootContext.Builder builder = new LootContext.Builder(world)
                    .func_216015_a(LootParameters.field_216281_a, living)
                    .func_216015_a(LootParameters.field_237457_g_, origin)
                    .func_186469_a(luck);

            // The fake player is set both as the damage source's entity and as three more loot
            // parameters, so table conditions that look for a player killer can pass.
            if (simulatePlayerKill) {
                FakePlayer fakePlayer = new FakePlayer(world, SLR_FAKE_PLAYER_PROFILE);
                DamageSource source = DamageSource.func_76365_a(fakePlayer);

                builder.func_216015_a(LootParameters.field_216283_c, source)
                        .func_216015_a(LootParameters.field_216282_b, fakePlayer)
                        .func_216015_a(LootParameters.field_216284_d, fakePlayer)
                        .func_216015_a(LootParameters.field_216285_e, fakePlayer);
            } else {
                // Without a simulated player, only a fixed damage source constant is supplied as
                // the cause.
                builder.func_216015_a(LootParameters.field_216283_c, DamageSource.field_76377_j);
            }

            LootContext context = builder.func_216022_a(LootParameterSets.field_216263_d);

            LootTable table = world.func_73046_m().func_200249_aQ().func_186521_a(lootId);
            List<ItemStack> generated = table.func_216113_a(context);

            // A null or empty roll counts as failure, so the caller tries the next path.
            if (generated == null || generated.isEmpty()) {
                return new Result(Collections.emptyList(), Resolver.EMPTY);
            }

            if (simulatePlayerKill && SpawnerLootConfig.DEBUG_LOG.get()) {
                SpawnerLoot.LOGGER.info(
                        "Player-kill loot retry succeeded for {} using table {} with {} stacks",
                        soul.getEntityString(soulStack),
                        lootId,
                        generated.size()
                );
            }

            return new Result(generated, simulatePlayerKill ? Resolver.PLAYER_LOOT_TABLE : Resolver.LOOT_TABLE);
        } catch (Throwable t) {
            SpawnerLoot.LOGGER.warn(
                    "{} loot-table generation failed for soul {}",
                    simulatePlayerKill ? "Player-kill" : "Normal",
                    soul.getEntityString(soulStack),
                    t
            );

            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }
    }

    /**
     * Kills a fresh temporary entity and collects the drops it would have spawned, returning
     * copies of every non-empty stack among them.
     */
    private static Result generateCapturedDeath(ServerWorld world, ItemStack soulStack) {
        MobSoul soul = (MobSoul) soulStack.func_77973_b();
        Entity entity = createEntity(world, soul, soulStack);

        if (!(entity instanceof LivingEntity)) {
            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }

        LivingEntity living = (LivingEntity) entity;
        Collection<ItemEntity> captured = new ArrayList<>();
        // The death call swaps in its own capture list and then spawns the drops into the world,
        // so they are taken from its LivingDropsEvent, which is cancelled to keep them out of it.
        Consumer<LivingDropsEvent> capture = event -> {
            // The identity check keeps drops from any other entity dying while the listener is
            // registered from being collected or cancelled.
            if (event.getEntityLiving() == living) {
                captured.addAll(event.getDrops());
                event.setCanceled(true);
            }
        };

        try {
            // The listener is added before the death call so its drops are collected in captured.
            // The finally block removes it even if the death call throws.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDropsEvent.class, capture);
            // Uses the same damage source constant as the non-player loot-table path.
            living.func_70645_a(DamageSource.field_76377_j);
        } catch (Throwable t) {
            SpawnerLoot.LOGGER.warn(
                    "Death fallback failed for soul {}",
                    soul.getEntityString(soulStack),
                    t
            );
        } finally {
            // Any error from unregistering is swallowed so it cannot replace the captured result.
            try {
                MinecraftForge.EVENT_BUS.unregister(capture);
            } catch (Throwable ignored) {
            }
        }

        if (captured.isEmpty()) {
            return new Result(Collections.emptyList(), Resolver.EMPTY);
        }

        List<ItemStack> result = new ArrayList<>();

        for (ItemEntity itemEntity : captured) {
            // Null entries and empty stacks are skipped; if all captured entries are skipped, the
            // result below is tagged EMPTY.
            if (itemEntity == null) {
                continue;
            }

            ItemStack stack = itemEntity.func_92059_d();

            if (stack != null && !stack.func_190926_b()) {
                result.add(stack.func_77946_l());
            }
        }

        if (SpawnerLootConfig.DEBUG_LOG.get() && !result.isEmpty()) {
            SpawnerLoot.LOGGER.info(
                    "Death fallback captured {} stacks for {} without spawning the mob into the world",
                    result.size(),
                    soul.getEntityString(soulStack)
            );
        }

        return new Result(result, result.isEmpty() ? Resolver.EMPTY : Resolver.DEATH_FALLBACK);
    }

    /**
     * Any throwable from the soul is logged and turned into null. Callers treat null as a
     * non-living entity, and the dragon adapter treats it as unsupported.
     */
    private static Entity createEntity(ServerWorld world, MobSoul soul, ItemStack soulStack) {
        try {
            return soul.createEntity(world, soulStack);
        } catch (Throwable t) {
            SpawnerLoot.LOGGER.warn(
                    "Failed to create temporary entity from Mob Soul {}",
                    soul.getEntityString(soulStack),
                    t
            );
            return null;
        }
    }

}
