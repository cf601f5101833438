// Stand-in for Minecraft 1.12.2's WorldServer: the server side of a world.
package net.minecraft.world;

public class WorldServer extends World {
    public WorldServer(int dimension) {
        super(new WorldProvider(dimension), false);
    }
}
