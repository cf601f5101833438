// Stand-in for Minecraft 1.12.2's EntityLiving: a mob, which names its own loot table.
package net.minecraft.entity;

import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class EntityLiving extends Entity {
    public EntityLiving(World world) {
        super(world);
    }

    protected ResourceLocation func_184647_J() {
        return null;
    }
}
