// Stand-in for Minecraft 1.12.2's LootContext: what a loot roll is told of its situation. The
// stand-in tables drop the same whatever the looted entity, damage source or luck.
package net.minecraft.world.storage.loot;

import net.minecraft.entity.Entity;
import net.minecraft.util.DamageSource;
import net.minecraft.world.WorldServer;

public class LootContext {

    public static class Builder {
        public Builder(WorldServer world) {
        }

        public Builder func_186472_a(Entity entity) {
            return this;
        }

        public Builder func_186473_a(DamageSource source) {
            return this;
        }

        public Builder func_186469_a(float luck) {
            return this;
        }

        public LootContext func_186471_a() {
            return new LootContext();
        }
    }
}
