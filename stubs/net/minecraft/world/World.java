// Stand-in for Minecraft 1.12.2's World: tile entities by position, the loaded tile entity list,
// the total time, a Random, entities joining through EntityJoinWorldEvent, the loot tables and a
// block ray trace. It holds no blocks: only tile entities are kept, and only they stop a ray.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.storage.loot.LootTableManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public abstract class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w;
    public final Random field_73012_v = new Random();
    public final List<TileEntity> field_147482_g = new ArrayList<>();
    public final List<Entity> field_72996_f = new ArrayList<>();
    private final Map<BlockPos, TileEntity> tileEntities = new HashMap<>();
    private final LootTableManager lootTableManager = new LootTableManager();
    private long totalTime;

    protected World(WorldProvider provider, boolean isRemote) {
        this.field_73011_w = provider;
        this.field_72995_K = isRemote;
    }

    public long func_82737_E() {
        return totalTime;
    }

    public void func_82738_a(long time) {
        this.totalTime = time;
    }

    /**
     * The whole build height counts as loaded.
     */
    public boolean func_175667_e(BlockPos pos) {
        return pos.func_177956_o() >= 0 && pos.func_177956_o() < 256;
    }

    public TileEntity func_175625_s(BlockPos pos) {
        return tileEntities.get(pos);
    }

    public void func_175690_a(BlockPos pos, TileEntity te) {
        TileEntity old = tileEntities.remove(pos);
        field_147482_g.remove(old);
        if (te != null) {
            te.func_145834_a(this);
            te.func_174878_a(pos);
            tileEntities.put(pos, te);
            field_147482_g.add(te);
        }
    }

    /**
     * Returns false when a handler of EntityJoinWorldEvent cancelled the join.
     */
    public boolean func_72838_d(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) {
            return false;
        }
        field_72996_f.add(entity);
        return true;
    }

    public LootTableManager func_184146_ak() {
        return lootTableManager;
    }

    /**
     * Walks from start to end in steps of 1/64 block and hits the first position holding a tile
     * entity. A ray that hits nothing gives MISS, or null unless returnLastUncollidableBlock is set.
     */
    public RayTraceResult func_147447_a(Vec3d start, Vec3d end, boolean stopOnLiquid, boolean ignoreBlockWithoutBoundingBox, boolean returnLastUncollidableBlock) {
        Vec3d ray = end.func_178787_e(start.func_186678_a(-1.0D));
        double length = Math.sqrt(ray.field_72450_a * ray.field_72450_a + ray.field_72448_b * ray.field_72448_b + ray.field_72449_c * ray.field_72449_c);
        int steps = Math.max(1, (int) Math.ceil(length * 64.0D));
        for (int i = 0; i <= steps; i++) {
            Vec3d at = start.func_178787_e(ray.func_186678_a((double) i / steps));
            BlockPos pos = new BlockPos(at.field_72450_a, at.field_72448_b, at.field_72449_c);
            if (tileEntities.containsKey(pos)) {
                return new RayTraceResult(RayTraceResult.Type.BLOCK, pos);
            }
        }
        return returnLastUncollidableBlock ? new RayTraceResult(RayTraceResult.Type.MISS, null) : null;
    }
}
