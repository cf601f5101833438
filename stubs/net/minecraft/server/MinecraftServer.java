// Stand-in for Minecraft 1.12.2's MinecraftServer: its world, its commands and the console,
// which is a command sender with every permission. What the console is sent is printed.
package net.minecraft.server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class MinecraftServer implements ICommandSender {
    public final Map<String, CommandBase> commands = new HashMap<>();
    protected final WorldServer world = new WorldServer(0);

    public WorldServer func_71218_a(int dimension) {
        return dimension == 0 ? world : null;
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    @Override
    public void func_145747_a(ITextComponent message) {
        System.out.println("[to Server] " + message.func_150260_c());
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return true;
    }

    @Override
    public World func_130014_f_() {
        return world;
    }

    /**
     * Runs a typed command line ("/name args...") for the sender, as the game's command handler
     * does: unknown commands and senders below the command's level are refused.
     */
    public void executeCommand(ICommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        CommandBase command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.func_145747_a(new TextComponentString("§cUnknown command. Try /help for a list of commands"));
        } else if (!command.func_184882_a(this, sender)) {
            sender.func_145747_a(new TextComponentString("§cYou do not have permission to use this command."));
        } else {
            try {
                command.func_184881_a(this, sender, Arrays.copyOfRange(parts, 1, parts.length));
            } catch (CommandException e) {
                sender.func_145747_a(new TextComponentString("§c" + e.getMessage()));
            }
        }
    }
}
