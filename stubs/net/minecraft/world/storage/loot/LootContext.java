// Stand-in for Minecraft 1.12.2's LootContext: what a loot roll knows of its situation.
package net.minecraft.world.storage.loot;

import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;
import net.minecraft.world.WorldServer;

public class LootContext {
    private final WorldServer world;
    private final Entity lootedEntity;
    private final DamageSource damageSource;
    private final float luck;

    private LootContext(WorldServer world, Entity lootedEntity, DamageSource damageSource, float luck) {
        this.world = world;
        this.lootedEntity = lootedEntity;
        this.damageSource = damageSource;
        this.luck = luck;
    }

    public float func_186491_f() {
        return luck;
    }

    public static class Builder {
        private final WorldServer world;
        private Entity lootedEntity;
        private DamageSource damageSource;
        private float luck;

        public Builder(WorldServer world) {
            this.world = world;
        }

        public Builder func_186472_a(Entity entity) {
            this.lootedEntity = entity;
            return this;
        }

        public Builder func_186473_a(DamageSource source) {
            this.damageSource = source;
            return this;
        }

        public Builder func_186469_a(float luck) {
            this.luck = luck;
            return this;
        }

        public LootContext func_186471_a() {
            return new LootContext(world, lootedEntity, damageSource, luck);
        }
    }
}
