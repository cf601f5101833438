/*
 * Lets a player raise a stabilized spawner's prestige by right-clicking it with a specific item,
 * on the server only. The held item is mapped to the prestige step it unlocks. That step must be
 * exactly the current prestige plus one, the spawner must be at the level cap, and it must be
 * below the prestige cap. SpawnerProgression then applies the step, and the state is read again to
 * report the result.
 */
package ru.belmedex.spawnerloot.handler;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import ru.belmedex.spawnerloot.util.SpawnerProgression;
import ru.belmedex.spawnerloot.util.SpawnerUtils;

/**
 * Applies a prestige item to a stabilized Draconic Evolution spawner.
 *
 * Usage:
 * 1. Get spawner to Level 100.
 * 2. Hold the required item.
 * 3. Right-click the stabilized spawner.
 */
public class SpawnerPrestigeHandler {

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getWorld().field_72995_K) {
            return;
        }

        EntityPlayer player = event.getEntityPlayer();
        if (player == null) {
            return;
        }

        TileEntity te = event.getWorld().func_175625_s(event.getPos());
        if (!SpawnerUtils.isStabilizedSpawner(te)) {
            return;
        }

        ItemStack held = player.func_184586_b(event.getHand());
        // A result of 0 means the stack is not a prestige item, so the click passes on to normal
        // handling untouched.
        int required = getRequiredPrestigeForItem(held);
        if (required <= 0) {
            return;
        }

        SpawnerProgression.Snapshot prog = SpawnerProgression.get(te);
        int next = prog.prestige + 1;

        // The event is cancelled before any check. Once a prestige item is used on a stabilized
        // spawner, its usual right-click action never runs, even when the attempt is refused.
        event.setCanceled(true);
        event.setCancellationResult(EnumActionResult.SUCCESS);

        // The cap is tested before the item match, so a spawner at maximum prestige reports that
        // instead of a wrong-item message.
        if (prog.prestige >= SpawnerProgression.MAX_PRESTIGE) {
            player.func_145747_a(new TextComponentString("§cThis spawner already has maximum Prestige."));
            return;
        }

        // Example: at prestige 2, next is 3, and holding an Emerald Block gives required 2, so the
        // player is told a Golden Apple is needed.
        if (required != next) {
            player.func_145747_a(new TextComponentString("§cWrong prestige item. Next required: §f" + getRequiredItemName(next)));
            return;
        }

        if (prog.level < SpawnerProgression.MAX_LEVEL) {
            player.func_145747_a(new TextComponentString("§cSpawner must be Level 100 before Prestige. Current: §f" + prog.level + "/100"));
            return;
        }

        if (!SpawnerProgression.applyPrestige(te)) {
            player.func_145747_a(new TextComponentString("§cFailed to apply Prestige."));
            return;
        }

        // The item is taken only after applyPrestige succeeds, and never from a player in creative
        // mode.
        if (!player.field_71075_bZ.field_75098_d) {
            held.func_190918_g(1);
        }

        SpawnerProgression.Snapshot after = SpawnerProgression.get(te);
        player.func_145747_a(new TextComponentString("§dPrestige applied! §f" + SpawnerProgression.getPrestigeTitle(after.prestige) + " §7(" + after.prestige + "/5)"));
        player.func_145747_a(new TextComponentString("§7Level and XP were reset. Permanent prestige bonuses are now active."));
    }

    /**
     * Golden apples are one item, so metadata 0 maps to step 3 and metadata 1 to step 4. A null,
     * empty or unmatched stack gives 0.
     */
    private int getRequiredPrestigeForItem(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) {
            return 0;
        }

        Item item = stack.func_77973_b();
        if (item == Item.func_150898_a(Blocks.field_150484_ah)) {
            return 1;
        }
        if (item == Item.func_150898_a(Blocks.field_150475_bE)) {
            return 2;
        }
        if (item == Items.field_151153_ao && stack.func_77960_j() == 0) {
            return 3;
        }
        if (item == Items.field_151153_ao && stack.func_77960_j() == 1) {
            return 4;
        }
        if (item == Items.field_151156_bN) {
            return 5;
        }
        return 0;
    }

    private String getRequiredItemName(int prestige) {
        switch (prestige) {
            case 1: return "Diamond Block";
            case 2: return "Emerald Block";
            case 3: return "Golden Apple";
            case 4: return "Enchanted Golden Apple";
            case 5: return "Nether Star";
            default: return "Nothing";
        }
    }
}
