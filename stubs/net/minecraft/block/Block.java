// Stand-in for Minecraft 1.12.2's Block: here only a named block type whose item form can be held.
package net.minecraft.block;

import net.minecraft.util.ResourceLocation;

public class Block {
    private final ResourceLocation registryName;

    public Block(String id) {
        this.registryName = new ResourceLocation(id);
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }
}
