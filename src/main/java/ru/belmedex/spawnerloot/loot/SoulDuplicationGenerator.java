/*
 * Builds one mob-soul item from the Draconic Evolution features, tagged with the given mob id, for
 * LootManager's soul roll. A blank id, a missing soul item or an exception while tagging all give
 * the empty stack, which the caller leaves out.
 */
package ru.belmedex.spawnerloot.loot;

import com.brandon3055.draconicevolution.DEFeatures;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class SoulDuplicationGenerator {
    public static ItemStack createSoul(String mobId) {
        if (mobId == null || mobId.trim().isEmpty()) {
            return ItemStack.field_190927_a;
        }

        if (DEFeatures.mobSoul == null) {
            return ItemStack.field_190927_a;
        }

        ItemStack soul = new ItemStack(DEFeatures.mobSoul, 1);
        try {
            DEFeatures.mobSoul.setEntity(new ResourceLocation(mobId), soul);
            return soul;
        } catch (Exception e) {
            return ItemStack.field_190927_a;
        }
    }
}
