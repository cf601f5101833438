// Stand-in for Minecraft 1.12.2's EntityPlayerMP: a player on the server, with an op level. As on a
// dedicated server, it has no client-only ray trace: its look target comes from World's ray trace.
package net.minecraft.entity.player;

import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    private int opLevel;

    public EntityPlayerMP(World world, String name) {
        super(world, name);
    }

    public void setOpLevel(int opLevel) {
        this.opLevel = opLevel;
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return opLevel >= permLevel;
    }
}
