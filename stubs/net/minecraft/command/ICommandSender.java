// Stand-in for Minecraft 1.12.2's ICommandSender: who typed a command and receives its replies.
package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public interface ICommandSender {
    String func_70005_c_();

    void func_145747_a(ITextComponent message);

    boolean func_70003_b(int permLevel, String commandName);

    World func_130014_f_();
}
