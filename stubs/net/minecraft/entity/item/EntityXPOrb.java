// Stand-in for Minecraft 1.12.2's EntityXPOrb: an entity that is not living.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class EntityXPOrb extends Entity {
    public EntityXPOrb(World world) {
        super(world);
    }
}
