// Stand-in for Draconic Evolution 1.12.2's MobSoul: an item that keeps an entity id in its NBT.
package com.brandon3055.draconicevolution.items;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

public class MobSoul extends Item {
    public void setEntity(ResourceLocation entity, ItemStack stack) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }
        stack.func_77978_p().func_74778_a("EntityName", entity.toString());
    }

    public String getEntityString(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74779_i("EntityName") : "";
    }
}
