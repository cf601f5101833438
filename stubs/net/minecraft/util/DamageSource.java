// Stand-in for Minecraft 1.12.2's DamageSource: the cause a loot roll is told the mob died of.
package net.minecraft.util;

public class DamageSource {
    public static final DamageSource field_76377_j = new DamageSource();
}
