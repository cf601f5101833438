// Stand-in for Minecraft 1.12.2's mobs: one class for every stand-in mob, each created with the
// loot table its kind drops from.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLiving;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class EntityMob extends EntityLiving {
    private final ResourceLocation lootTable;

    public EntityMob(World world, ResourceLocation lootTable) {
        super(world);
        this.lootTable = lootTable;
    }

    @Override
    protected ResourceLocation func_184647_J() {
        return lootTable;
    }
}
