// Stand-in for Draconic Evolution 1.12.2's DEFeatures: the mod's item instances.
package com.brandon3055.draconicevolution;

import com.brandon3055.draconicevolution.items.MobSoul;

public class DEFeatures {
    public static MobSoul mobSoul = (MobSoul) new MobSoul().setRegistryName("draconicevolution", "mob_soul").func_77655_b("mob_soul");
}
