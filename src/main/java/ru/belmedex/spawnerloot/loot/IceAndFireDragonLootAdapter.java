/*
 * Produces one dragon drop for an entity whose class hierarchy includes the Ice and Fire dragon
 * base class, working only through reflection by class and method names. supports checks the
 * hierarchy; generate reads age, stage and sex from the dragon, draws one random corpse stage, and
 * calls the skull, heart, egg or dead-loot method that stage selects. Every reflective failure is
 * logged and gives an empty list, so the caller can fall back to other resolvers.
 */
package ru.belmedex.spawnerloot.loot;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IItemProvider;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;

public final class IceAndFireDragonLootAdapter {
    /**
     * Matched by name only, so this class needs no compile-time link to the dragon type.
     */
    private static final String DRAGON_BASE_CLASS =
            "com.github.alexthe666.iceandfire.entity.EntityDragonBase";

    private IceAndFireDragonLootAdapter() {
    }

    /**
     * Walks from the runtime class up to Object; null gives false.
     */
    public static boolean supports(Entity entity) {
        if (entity == null) {
            return false;
        }

        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            if (DRAGON_BASE_CLASS.equals(type.getName())) {
                return true;
            }
        }

        return false;
    }

    public static List<ItemStack> generate(Entity dragon, Random random) {
        if (!supports(dragon) || random == null) {
            return Collections.emptyList();
        }

        try {
            int ageDays = intCall(dragon, "getAgeInDays");
            int dragonStage = intCall(dragon, "getDragonStage");
            boolean male = boolCall(dragon, "isMale");
            // One stage per five days of age, capped at 25: ageDays 4 gives 0 (nothing), 60 gives
            // 12, and 200 gives 25.
            int harvestOperations = Math.min(ageDays / 5, 25);

            if (harvestOperations <= 0) {
                if (SpawnerLootConfig.DEBUG_LOG.get()) {
                    SpawnerLoot.LOGGER.info(
                            "I&F dragon adapter could not harvest {}: ageDays={} stage={} male={} (no corpse stages available)",
                            dragon.func_200600_R().getRegistryName(),
                            ageDays,
                            dragonStage,
                            male
                    );
                }

                return Collections.emptyList();
            }

            // Uniform in 0 to harvestOperations - 1.
            int sampledDeathStage = random.nextInt(harvestOperations);
            ItemStack result;
            String branch;

            // Only the top value gives the skull. Example with 12: 11 gives skull, 5 (12/2 - 1)
            // gives heart, and the rest give dead loot. With 1, the only draw is 0, so the result
            // is always the skull. With 2, a draw of 0 matches 2/2 - 1 and gives the heart.
            if (sampledDeathStage >= harvestOperations - 1) {
                result = invokeSkull(dragon);
                branch = "SKULL";
            } else if (sampledDeathStage == (harvestOperations / 2) - 1) {
                result = invokeHeart(dragon);
                branch = "HEART";

                // For a female above stage 3, a coin flip may swap the heart for an egg of a
                // random variant 0 to 3; an empty egg keeps the heart.
                if (!male && dragonStage > 3 && random.nextBoolean()) {
                    ItemStack egg = invokeEgg(dragon, random.nextInt(4));
                    if (!egg.func_190926_b()) {
                        result = egg;
                        branch = "EGG";
                    }
                }
            } else {
                result = invokeDeadLoot(dragon);
                branch = "DEAD_LOOT";
            }

            // A null or empty item from any branch gives an empty list rather than an empty stack.
            if (result == null || result.func_190926_b()) {
                if (SpawnerLootConfig.DEBUG_LOG.get()) {
                    SpawnerLoot.LOGGER.info(
                            "I&F dragon adapter EMPTY: dragon={} ageDays={} dragonStage={} sampledDeathStage={}/{} branch={}",
                            dragon.func_200600_R().getRegistryName(),
                            ageDays,
                            dragonStage,
                            sampledDeathStage,
                            harvestOperations,
                            branch
                    );
                }

                return Collections.emptyList();
            }

            if (SpawnerLootConfig.DEBUG_LOG.get()) {
                SpawnerLoot.LOGGER.info(
                        "I&F dragon harvest: dragon={} ageDays={} dragonStage={} male={} corpseStage={}/{} branch={} item={}x{}",
                        dragon.func_200600_R().getRegistryName(),
                        ageDays,
                        dragonStage,
                        male,
                        sampledDeathStage,
                        harvestOperations,
                        branch,
                        result.func_77973_b().getRegistryName(),
                        result.func_190916_E()
                );
            }

            return Collections.singletonList(result.func_77946_l());
        } catch (Throwable t) {
            SpawnerLoot.LOGGER.warn(
                    "Ice and Fire dragon adapter failed for {}",
                    dragon.func_200600_R().getRegistryName(),
                    t
            );
            return Collections.emptyList();
        }
    }

    /**
     * Any non-ItemStack return, including null, becomes field_190927_a.
     */
    private static ItemStack invokeDeadLoot(Entity dragon) throws Exception {
        Method method = findMethod(dragon.getClass(), "getItemFromLootTable");
        Object result = method.invoke(dragon);

        return result instanceof ItemStack ? (ItemStack) result : ItemStack.field_190927_a;
    }

    private static ItemStack invokeSkull(Entity dragon) throws Exception {
        Method method = findMethod(dragon.getClass(), "getSkull");
        Object result = method.invoke(dragon);

        return result instanceof ItemStack ? (ItemStack) result : ItemStack.field_190927_a;
    }

    /**
     * The heart method returns an item provider, which is wrapped in a stack of one.
     */
    private static ItemStack invokeHeart(Entity dragon) throws Exception {
        Method method = findMethod(dragon.getClass(), "getHeartItem");
        Object provider = method.invoke(dragon);

        return provider instanceof IItemProvider
                ? new ItemStack((IItemProvider) provider, 1)
                : ItemStack.field_190927_a;
    }

    /**
     * Unlike the heart method, the egg method's result must be an Item before it is wrapped in a
     * stack of one.
     */
    private static ItemStack invokeEgg(Entity dragon, int variant) throws Exception {
        Method method = findMethod(dragon.getClass(), "getVariantEgg", int.class);
        Object item = method.invoke(dragon, variant);

        return item instanceof Item
                ? new ItemStack((Item) item, 1)
                : ItemStack.field_190927_a;
    }

    /**
     * A non-Number return is read as 0, which makes generate return empty when the age reads as 0.
     */
    private static int intCall(Entity entity, String name) throws Exception {
        Method method = findMethod(entity.getClass(), name);
        Object value = method.invoke(entity);

        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Anything but Boolean.TRUE reads as false, so an unreadable sex counts as female.
     */
    private static boolean boolCall(Entity entity, String name) throws Exception {
        Method method = findMethod(entity.getClass(), name);
        Object value = method.invoke(entity);

        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * Searches declared methods, private ones included, from the runtime class up through its
     * superclasses, requiring exact parameter types, and returns the first match made accessible.
     * If no class declares it, throws NoSuchMethodException carrying only the method name.
     */
    private static Method findMethod(Class<?> start, String name, Class<?>... params) throws NoSuchMethodException {
        Class<?> type = start;

        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            }
        }

        throw new NoSuchMethodException(name);
    }

}
