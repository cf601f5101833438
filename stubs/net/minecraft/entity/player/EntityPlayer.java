// Stand-in for Minecraft 1.12.2's EntityPlayer: held items, sneaking, creative mode and chat.
// What the player is sent is printed with the player's name.
package net.minecraft.entity.player;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends Entity implements ICommandSender {
    public final PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final String name;
    private final ItemStack[] hands = {ItemStack.field_190927_a, ItemStack.field_190927_a};
    private boolean sneaking;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
    }

    public ItemStack func_184586_b(EnumHand hand) {
        return hands[hand.ordinal()];
    }

    public void func_184611_a(EnumHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    /**
     * Always 1.62 here, even while sneaking, unlike Minecraft, which lowers the eye height by 0.08
     * when the player sneaks.
     */
    public float func_70047_e() {
        return 1.62F;
    }

    public boolean func_70093_af() {
        return sneaking;
    }

    public void func_70095_a(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public String func_70005_c_() {
        return name;
    }

    @Override
    public void func_145747_a(ITextComponent message) {
        System.out.println("[to " + name + "] " + message.func_150260_c());
    }

    @Override
    public World func_130014_f_() {
        return field_70170_p;
    }
}
