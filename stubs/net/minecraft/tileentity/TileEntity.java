// Stand-in for Minecraft 1.12.2's TileEntity (with Forge's custom data and capabilities): data
// kept at a block position of a world.
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;

public class TileEntity {
    protected World field_145850_b;
    protected BlockPos field_174879_c = new BlockPos(0, 0, 0);
    private NBTTagCompound customTileData;

    public void func_145834_a(World world) {
        this.field_145850_b = world;
    }

    public BlockPos func_174877_v() {
        return field_174879_c;
    }

    public void func_174878_a(BlockPos pos) {
        this.field_174879_c = pos;
    }

    /**
     * Forge's free-form data of this tile, saved with it under "ForgeData".
     */
    public NBTTagCompound getTileData() {
        if (customTileData == null) {
            customTileData = new NBTTagCompound();
        }
        return customTileData;
    }

    /**
     * The stand-in world is never saved, so there is nothing to mark.
     */
    public void func_70296_d() {
    }

    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        compound.func_74768_a("x", field_174879_c.func_177958_n());
        compound.func_74768_a("y", field_174879_c.func_177956_o());
        compound.func_74768_a("z", field_174879_c.func_177952_p());
        if (customTileData != null) {
            compound.func_74782_a("ForgeData", customTileData.func_74737_b());
        }
        return compound;
    }

    public <T> T getCapability(Capability<T> capability, EnumFacing facing) {
        return null;
    }
}
