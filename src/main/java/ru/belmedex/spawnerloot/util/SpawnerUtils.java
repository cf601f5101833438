/*
 * Reads the tier and spawned mob from a spawner tile entity whose class is matched by name. Each
 * value is taken first from public fields by reflection and then, as a fallback, from a recursive
 * search of the tile's saved NBT. Raw strings go through normalize helpers, so tiers become one of
 * four upper-case names and mob ids become lower-case namespaced ids, with isValidEntityId as the
 * last filter. Exceptions during reflection or NBT writing are caught and reported as null.
 */
package ru.belmedex.spawnerloot.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

import ru.belmedex.spawnerloot.SpawnerLoot;

public class SpawnerUtils {

    private static final String DE_SPAWNER_CLASS =
            "com.brandon3055.draconicevolution.blocks.tileentity.TileStabilizedSpawner";

    /**
     * Exact class-name match, so subclasses of that tile are not recognised.
     */
    public static boolean isStabilizedSpawner(TileEntity te) {
        return te != null && DE_SPAWNER_CLASS.equals(te.getClass().getName());
    }

    /**
     * The mobSoul field is tried first. The NBT search runs only when the field gives no valid id,
     * and null comes back when neither does.
     */
    public static String getMobId(TileEntity te) {
        if (te == null) {
            return null;
        }

        String fromMobSoulField = getMobIdFromMobSoulField(te);
        if (isValidEntityId(fromMobSoulField)) {
            return fromMobSoulField;
        }

        String fromNBT = getMobIdFromNBT(te);
        if (isValidEntityId(fromNBT)) {
            return fromNBT;
        }

        return null;
    }

    /**
     * A null tile, or both lookups coming back empty, gives the default "BASIC".
     */
    public static String getSpawnerTier(TileEntity te) {
        if (te == null) {
            return "BASIC";
        }

        // Сначала пробуем публичное поле spawnerTier через reflection.
        String fromField = getSpawnerTierFromField(te);
        if (fromField != null && !fromField.isEmpty()) {
            return fromField;
        }

        // Резерв: поиск тира в NBT.
        String fromNBT = getSpawnerTierFromNBT(te);
        if (fromNBT != null && !fromNBT.isEmpty()) {
            return fromNBT;
        }

        return "BASIC";
    }

    /**
     * Expects a public field spawnerTier holding a wrapper whose public field value holds the
     * tier. An enum value returns its constant name in upper case without passing through
     * normalizeTierName; any other value is matched by substring. Any reflection error gives null.
     */
    private static String getSpawnerTierFromField(TileEntity te) {
        try {
            Field tierField = te.getClass().getField("spawnerTier");

            Object managedEnum = tierField.get(te);
            if (managedEnum == null) {
                return null;
            }

            Field valueField = managedEnum.getClass().getField("value");
            Object value = valueField.get(managedEnum);

            if (value instanceof Enum) {
                return ((Enum<?>) value).name().toUpperCase();
            }

            if (value == null) {
                return null;
            }

            return normalizeTierName(value.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the tile's full state into a fresh compound and then searches it; an exception while
     * writing gives null.
     */
    private static String getSpawnerTierFromNBT(TileEntity te) {
        try {
            NBTTagCompound tag = new NBTTagCompound();
            te.func_189515_b(tag);

            return searchTier(tag);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Depth-first over the keys: a matching key whose string normalizes to a known tier wins,
     * otherwise nested compounds are searched in turn. Returns null when nothing matches.
     */
    private static String searchTier(NBTTagCompound tag) {
        for (String key : tag.func_150296_c()) {
            if (key.equalsIgnoreCase("spawnerTier")
                    || key.equalsIgnoreCase("tier")) {
                // A non-string tag reads as an empty string here, which normalizes to null, so the
                // search moves on.
                String value = normalizeTierName(tag.func_74779_i(key));

                if (value != null) {
                    return value;
                }
            }

            if (tag.func_74781_a(key) instanceof NBTTagCompound) {
                String found = searchTier(tag.func_74775_l(key));

                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }

    private static String normalizeTierName(String raw) {
        if (raw == null) {
            return null;
        }

        // Example: " tier_wyvern " becomes "TIER_WYVERN" and matches "WYVERN". The checks run in
        // the order shown, so a string containing two tier names returns the earlier one.
        String value = raw.trim().toUpperCase();

        if (value.contains("BASIC")) {
            return "BASIC";
        }

        if (value.contains("WYVERN")) {
            return "WYVERN";
        }

        if (value.contains("DRACONIC")) {
            return "DRACONIC";
        }

        if (value.contains("CHAOTIC")) {
            return "CHAOTIC";
        }

        return null;
    }

    /**
     * Expects a public field mobSoul wrapping an ItemStack in its public value field, then calls a
     * public getEntityString(ItemStack) found on the stack's item class. An empty stack, a missing
     * member, a non-String result or any exception gives null.
     */
    private static String getMobIdFromMobSoulField(TileEntity te) {
        try {
            Field mobSoulField = te.getClass().getField("mobSoul");

            Object managedStack = mobSoulField.get(te);
            if (managedStack == null) {
                return null;
            }

            Field valueField = managedStack.getClass().getField("value");
            Object value = valueField.get(managedStack);

            if (!(value instanceof ItemStack)) {
                return null;
            }

            ItemStack stack = (ItemStack) value;

            if (stack.func_190926_b()) {
                return null;
            }

            Method method =
                    stack.func_77973_b().getClass().getMethod("getEntityString", ItemStack.class);

            Object result = method.invoke(stack.func_77973_b(), stack);

            if (!(result instanceof String)) {
                return null;
            }

            return normalizeEntityId((String) result);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getMobIdFromNBT(TileEntity te) {
        try {
            NBTTagCompound tag = new NBTTagCompound();
            te.func_189515_b(tag);

            return searchMobId(tag);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same depth-first walk as searchTier, but over the listed key names, with isValidEntityId
     * deciding whether a candidate is accepted.
     */
    private static String searchMobId(NBTTagCompound tag) {
        for (String key : tag.func_150296_c()) {
            if (key.equalsIgnoreCase("EntityName")
                    || key.equalsIgnoreCase("EntityId")
                    || key.equalsIgnoreCase("entity")
                    || key.equalsIgnoreCase("mob")
                    || key.equalsIgnoreCase("mobId")) {
                String value = normalizeEntityId(tag.func_74779_i(key));

                if (isValidEntityId(value)) {
                    return value;
                }
            }

            if (tag.func_74781_a(key) instanceof NBTTagCompound) {
                String found = searchMobId(tag.func_74775_l(key));

                if (isValidEntityId(found)) {
                    return found;
                }
            }
        }

        return null;
    }

    private static String normalizeEntityId(String raw) {
        if (raw == null) {
            return null;
        }

        String value = raw.trim();

        if (value.isEmpty()) {
            return null;
        }

        // Only five bare vanilla names get the "minecraft:" namespace. Example: "Zombie" becomes
        // "minecraft:zombie", while "Blaze" stays "blaze" and is later rejected for lacking a
        // colon.
        if (!value.contains(":")) {
            String lower = value.toLowerCase();

            if ("zombie".equals(lower)) {
                return "minecraft:zombie";
            }

            if ("skeleton".equals(lower)) {
                return "minecraft:skeleton";
            }

            if ("creeper".equals(lower)) {
                return "minecraft:creeper";
            }

            if ("spider".equals(lower)) {
                return "minecraft:spider";
            }

            if ("enderman".equals(lower)) {
                return "minecraft:enderman";
            }
        }

        return value.toLowerCase();
    }

    /**
     * Requires a namespace colon and rejects anything starting with "minecraft:item".
     */
    private static boolean isValidEntityId(String value) {
        return value != null
                && value.contains(":")
                && !value.startsWith("minecraft:item");
    }

    /**
     * Prints the tile's saved NBT to standard output only when debug logging is enabled in config;
     * if writing fails, the exception message is printed instead.
     */
    public static void debugDumpNBT(TileEntity te) {
        if (!SpawnerLoot.CONFIG.debugLog || te == null) {
            return;
        }

        try {
            NBTTagCompound tag = new NBTTagCompound();
            te.func_189515_b(tag);

            System.out.println("[SpawnerLoot] Spawner NBT: " + tag);
        } catch (Exception e) {
            System.out.println("[SpawnerLoot] Failed to dump NBT: " + e.getMessage());
        }
    }
}
