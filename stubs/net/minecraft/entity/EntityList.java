// Stand-in for Minecraft 1.12.2's EntityList: creates entities by id and names an entity's id.
// It knows the nine vanilla mobs the mod's default loot_tables.json lists and the XP orb.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class EntityList {
    private static final Map<ResourceLocation, Function<World, Entity>> FACTORIES = new HashMap<>();

    static {
        for (String mob : new String[] {"zombie", "skeleton", "creeper", "spider", "enderman", "blaze", "slime", "magma_cube", "witch"}) {
            ResourceLocation table = new ResourceLocation("minecraft", "entities/" + mob);
            FACTORIES.put(new ResourceLocation(mob), world -> new EntityMob(world, table));
        }
        FACTORIES.put(new ResourceLocation("xp_orb"), EntityXPOrb::new);
    }

    public static Entity func_188429_b(ResourceLocation id, World world) {
        Function<World, Entity> factory = FACTORIES.get(id);
        if (factory == null) {
            return null;
        }
        Entity entity = factory.apply(world);
        entity.entityKey = id;
        return entity;
    }

    public static ResourceLocation func_191301_a(Entity entity) {
        return entity.entityKey;
    }
}
