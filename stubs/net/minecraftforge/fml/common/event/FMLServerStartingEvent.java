// Stand-in for Forge 1.12.2's FMLServerStartingEvent: lets a mod add commands to the server.
package net.minecraftforge.fml.common.event;

import net.minecraft.command.CommandBase;
import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent {
    private final MinecraftServer server;

    public FMLServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public void registerServerCommand(CommandBase command) {
        server.commands.put(command.func_71517_b(), command);
    }
}
