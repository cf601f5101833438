// Stand-in for Minecraft 1.12.2's CreativeTabs: the creative inventory tab an item is listed in.
package net.minecraft.creativetab;

public class CreativeTabs {
    public static final CreativeTabs field_78040_i = new CreativeTabs("tools");

    private final String label;

    public CreativeTabs(String label) {
        this.label = label;
    }
}
