// Stand-in for Minecraft 1.12.2's CommandBase: a server command, its permission level and the
// block position parser.
package net.minecraft.command;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * Commands are checked against the sender's permission level and run, and positions are parsed
 * from arguments; the parser here reads only plain integers and ignores centerBlock, unlike
 * Minecraft, which also takes "~" relative coordinates.
 */
public abstract class CommandBase {
    public abstract String func_71517_b();

    public abstract String func_71518_a(ICommandSender sender);

    public int func_82362_a() {
        return 4;
    }

    public abstract void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException;

    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    /**
     * Reads x y z from args[startIndex..startIndex + 2].
     */
    public static BlockPos func_175757_a(ICommandSender sender, String[] args, int startIndex, boolean centerBlock) throws CommandException {
        if (args.length < startIndex + 3) {
            throw new CommandException("Expected x y z");
        }
        int[] xyz = new int[3];
        for (int i = 0; i < 3; i++) {
            try {
                xyz[i] = Integer.parseInt(args[startIndex + i]);
            } catch (NumberFormatException e) {
                throw new NumberInvalidException("'" + args[startIndex + i] + "' is not a valid number");
            }
        }
        return new BlockPos(xyz[0], xyz[1], xyz[2]);
    }
}
