// Stand-in for Minecraft 1.12.2's EntityPlayerMP: a player on the server, with an op level and
// a look target: the block its look ray hits when that block is within reach.
package net.minecraft.entity.player;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    private int opLevel;
    private BlockPos lookTarget;

    public EntityPlayerMP(World world, String name) {
        super(world, name);
    }

    public void setOpLevel(int opLevel) {
        this.opLevel = opLevel;
    }

    public void setLookTarget(BlockPos lookTarget) {
        this.lookTarget = lookTarget;
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return opLevel >= permLevel;
    }

    /**
     * Measured from the eyes to the centre of the target block.
     */
    public RayTraceResult func_174822_a(double blockReachDistance, float partialTicks) {
        if (lookTarget != null) {
            double dx = lookTarget.func_177958_n() + 0.5D - field_70165_t;
            double dy = lookTarget.func_177956_o() + 0.5D - (field_70163_u + 1.62D);
            double dz = lookTarget.func_177952_p() + 0.5D - field_70161_v;
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) <= blockReachDistance) {
                return new RayTraceResult(RayTraceResult.Type.BLOCK, lookTarget);
            }
        }
        return new RayTraceResult(RayTraceResult.Type.MISS, null);
    }
}
