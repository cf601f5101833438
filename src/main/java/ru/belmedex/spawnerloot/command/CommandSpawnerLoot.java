/*
 * Implements the operator command /slr, which inspects or resets a Draconic Evolution stabilized
 * spawner. The reload action re-reads the shared config and rebuilds the loot manager without
 * needing a world. The other actions first resolve a block position, either from typed coordinates
 * or from a ray trace along the player's view. They then check the tile entity with SpawnerUtils
 * and print or reset statistics, or run a full debug. The debug reads tier and progression to show
 * the effective interval and roll count, reports the output inventory, rolls one sample of loot
 * through LootManager and checks whether it would fit.
 */
package ru.belmedex.spawnerloot.command;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraftforge.items.IItemHandler;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.loot.LootManager;
import ru.belmedex.spawnerloot.util.ChestFinder;
import ru.belmedex.spawnerloot.util.InventoryUtils;
import ru.belmedex.spawnerloot.util.SpawnerProgression;
import ru.belmedex.spawnerloot.util.SpawnerStats;
import ru.belmedex.spawnerloot.util.SpawnerUtils;

public class CommandSpawnerLoot extends CommandBase {

    @Override
    public String func_71517_b() {
        return "slr";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/slr debug [x y z] | /slr stats [x y z] | /slr resetstats [x y z] | /slr reload";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // The first argument is matched without regard to case, so DEBUG and debug are the same.
        // Any other word falls through to the help list at the check below.
        boolean debug = "debug".equalsIgnoreCase(args[0]);
        boolean stats = "stats".equalsIgnoreCase(args[0]);
        boolean resetStats = "resetstats".equalsIgnoreCase(args[0]);
        boolean reload = "reload".equalsIgnoreCase(args[0]);

        // Reload is handled before any world or position lookup, so it also works from the
        // console. The config is loaded before LootManager.init because init is handed the freshly
        // loaded values.
        if (reload) {
            SpawnerLoot.CONFIG.load();
            LootManager.init(SpawnerLoot.CONFIG);
            sender.func_145747_a(new TextComponentString("§aSpawnerLoot config and JSON loot reloaded."));
            return;
        }

        if (!debug && !stats && !resetStats) {
            sendHelp(sender);
            return;
        }

        World world = sender.func_130014_f_();
        // Returns without a message when the sender has no world or the world is client-side, so
        // stats are only read and reset on the server.
        if (world == null || world.field_72995_K) return;

        BlockPos pos;

        try {
            // Four or more arguments mean typed coordinates, read starting at index 1. With fewer,
            // a player falls back to the block they are looking at and the console is refused.
            if (args.length >= 4) {
                pos = func_175757_a(sender, args, 1, false);
            } else if (sender instanceof EntityPlayerMP) {
                EntityPlayerMP player = (EntityPlayerMP) sender;
                // Ray trace out to 8 blocks from the player's eyes. Entity#rayTrace exists only on
                // the client, so the trace goes through the world.
                Vec3d eyes = new Vec3d(player.field_70165_t, player.field_70163_u + player.func_70047_e(), player.field_70161_v);
                RayTraceResult hit = world.func_147447_a(eyes, eyes.func_178787_e(player.func_70040_Z().func_186678_a(8.0D)), false, false, true);

                // A miss, or a hit that is not a block, ends with the usage hint for typed
                // coordinates instead of a position.
                if (hit == null || hit.field_72313_a != RayTraceResult.Type.BLOCK) {
                    sender.func_145747_a(new TextComponentString(
                            "§cLook at a Stabilized Spawner or use /slr " + args[0].toLowerCase() + " <x> <y> <z>."
                    ));
                    return;
                }

                pos = hit.func_178782_a();
            } else {
                sender.func_145747_a(new TextComponentString(
                        "§cConsole usage: /slr " + args[0].toLowerCase() + " <x> <y> <z>"
                ));
                return;
            }
        } catch (Exception e) {
            sender.func_145747_a(new TextComponentString(
                    "§cBad coordinates. Usage: /slr " + args[0].toLowerCase() + " [x y z]"
            ));
            return;
        }

        TileEntity te = world.func_175625_s(pos);
        // Every action except reload needs a stabilized spawner at this position, so stats and
        // resets never touch other tile entities.
        if (!SpawnerUtils.isStabilizedSpawner(te)) {
            sender.func_145747_a(new TextComponentString(
                    "§cThis block is not a Draconic Evolution Stabilized Spawner: " + pos
            ));
            return;
        }

        if (stats) {
            sendStats(sender, te, pos);
            return;
        }

        if (resetStats) {
            SpawnerStats.reset(te);
            sender.func_145747_a(new TextComponentString("§aSpawnerLoot statistics reset at " + pos));
            return;
        }

        String mobId = SpawnerUtils.getMobId(te);
        String tier = SpawnerUtils.getSpawnerTier(te);

        SpawnerProgression.Snapshot prog = SpawnerProgression.get(te);

        int baseIntervalTicks = SpawnerLoot.CONFIG.getIntervalTicks(tier);
        // The tier's base interval is shortened by the progression speed bonus and, as cycles run
        // in 20-tick steps, rounded up to one. It is shown in seconds at 20 ticks per second, so
        // 100 ticks prints as 5.0 sec.
        int intervalTicks = (SpawnerProgression.applySpeedBonus(baseIntervalTicks, prog.level, prog.prestige) + 19) / 20 * 20;

        int multiplier = SpawnerLoot.CONFIG.getLootMultiplier(tier);
        int extraRolls = SpawnerProgression.getExtraRolls(prog.level, prog.prestige);
        // The displayed roll count adds the tier multiplier and the progression's extra rolls, so
        // 2 + 1 prints rolls x3. The preview below receives the multiplier, level and prestige as
        // separate values.
        int totalRolls = multiplier + extraRolls;

        sender.func_145747_a(new TextComponentString("§6[SpawnerLoot Debug] §ePosition: §f" + pos));
        sender.func_145747_a(new TextComponentString("§eMob: §f" + safe(mobId)));
        sender.func_145747_a(new TextComponentString("§eTier: §f" + safe(tier)
                + " §7(" + intervalTicks / 20D + " sec, rolls x" + totalRolls + ")"));

        // The debug output includes the full stats block before the inventory and loot checks.
        sendStats(sender, te, pos);

        // Looked up before the mob-id check, so the inventory line is printed even when no preview
        // can be rolled.
        IItemHandler output = ChestFinder.findOutput(world, pos);
        sender.func_145747_a(new TextComponentString("§eOutput inventory: §f" + (output == null ? "NO" : "YES, slots=" + output.getSlots())));

        // Without a mob id no loot can be rolled, so the spawner is passed to the NBT dump helper
        // and the command ends.
        if (mobId == null || mobId.isEmpty()) {
            sender.func_145747_a(new TextComponentString("§cMob id is empty. Enable debugLog and check server log for NBT dump."));
            SpawnerUtils.debugDumpNBT(te);
            return;
        }

        // Draws a single long from the world's random generator to seed a separate Random used
        // only for this preview.
        List<ItemStack> preview = LootManager.rollLoot(
                world,
                new Random(world.field_73012_v.nextLong()),
                mobId,
                multiplier,
                prog.level,
                prog.prestige
        );

        sender.func_145747_a(new TextComponentString("§ePreview loot stacks: §f" + preview.size()));

        if (preview.isEmpty()) {
            sender.func_145747_a(new TextComponentString(
                    "§cNo loot generated for this mob. Check blacklist/whitelist, loot table or fallback."
            ));
            return;
        }

        for (ItemStack stack : preview) {
            // Null or empty stacks are left out of the listing, but they still count in the stack
            // total printed above.
            if (stack == null || stack.func_190926_b()) continue;

            // Items are named by their registry id when they have one, otherwise by display name,
            // and are printed as name:metadata xcount.
            String name = stack.func_77973_b().getRegistryName() == null
                    ? stack.func_82833_r()
                    : stack.func_77973_b().getRegistryName().toString();

            sender.func_145747_a(new TextComponentString(
                    "§7- §f" + name + ":" + stack.func_77960_j() + " §7x" + stack.func_190916_E()
            ));
        }

        // The fit check runs only when an output inventory was found, and it tests the whole
        // preview list at once.
        if (output != null) {
            boolean canFit = InventoryUtils.canInsertAll(output, preview);
            sender.func_145747_a(new TextComponentString("§eCan insert full preview: §f" + (canFit ? "YES" : "NO")));
        }
    }

    private void sendHelp(ICommandSender sender) {
        sender.func_145747_a(new TextComponentString("§eSpawnerLoot Reborn commands:"));
        sender.func_145747_a(new TextComponentString("§7/slr debug §8- debug spawner you are looking at"));
        sender.func_145747_a(new TextComponentString("§7/slr debug <x> <y> <z> §8- debug spawner at position"));
        sender.func_145747_a(new TextComponentString("§7/slr stats §8- show statistics for spawner you are looking at"));
        sender.func_145747_a(new TextComponentString("§7/slr stats <x> <y> <z> §8- show statistics for spawner at position"));
        sender.func_145747_a(new TextComponentString("§7/slr resetstats §8- reset statistics for spawner you are looking at"));
        sender.func_145747_a(new TextComponentString("§7/slr resetstats <x> <y> <z> §8- reset statistics for spawner at position"));
        sender.func_145747_a(new TextComponentString("§7/slr reload §8- reload config and loot_tables.json"));
    }

    /**
     * Prints the stored counters, then the progression snapshot read from the tile entity, so it
     * serves both /slr stats on its own and the debug output.
     */
    private void sendStats(ICommandSender sender, TileEntity te, BlockPos pos) {
        SpawnerStats.Snapshot stats = SpawnerStats.get(te);

        sender.func_145747_a(new TextComponentString("§6[SpawnerLoot Stats] §ePosition: §f" + pos));
        sender.func_145747_a(new TextComponentString("§eCycles completed: §f" + stats.cycles));
        sender.func_145747_a(new TextComponentString("§eStacks generated: §f" + stats.stacksGenerated));
        sender.func_145747_a(new TextComponentString("§eItems generated: §f" + stats.itemsGenerated));
        sender.func_145747_a(new TextComponentString("§eSouls duplicated: §f" + stats.soulsDuplicated));

        SpawnerProgression.Snapshot prog = SpawnerProgression.get(te);

        sender.func_145747_a(new TextComponentString("§5Prestige: §f" + prog.prestige + " / " + SpawnerProgression.MAX_PRESTIGE
                + " §7(" + SpawnerProgression.getPrestigeTitle(prog.prestige) + ")"));

        sender.func_145747_a(new TextComponentString("§bLevel: §f" + prog.level + " / " + SpawnerProgression.MAX_LEVEL));

        // At or past MAX_LEVEL there is no next threshold, so only total XP is shown. Below it,
        // progress toward xpNeeded is shown with a percentage.
        if (prog.level >= SpawnerProgression.MAX_LEVEL) {
            sender.func_145747_a(new TextComponentString(
                    "§bXP: §fMAX §7(Total: " + prog.totalXp + ")"
            ));
        } else {
            // Locale.ROOT keeps the decimal separator a dot whatever the server locale.
            sender.func_145747_a(new TextComponentString(
                    "§bXP: §f" + prog.xp + " / " + prog.xpNeeded + " §7("
                            + String.format(Locale.ROOT, "%.2f", prog.getProgressPercent()) + "%"
                            + " | Total: " + prog.totalXp + ")"
            ));
        }

        // The bonuses are fractions scaled by 100 for display, so 0.125 prints as +12.50%. Luck
        // and extra rolls are shown as returned.
        sender.func_145747_a(new TextComponentString(
                "§dBonuses: §7Speed +" + String.format(Locale.ROOT, "%.2f", SpawnerProgression.getSpeedBonus(prog.level, prog.prestige) * 100D) + "%"
                        + ", XP +" + String.format(Locale.ROOT, "%.2f", SpawnerProgression.getXpBonus(prog.level, prog.prestige) * 100D) + "%"
                        + ", Loot +" + String.format(Locale.ROOT, "%.2f", SpawnerProgression.getLootAmountBonus(prog.level, prog.prestige) * 100D) + "%"
        ));

        sender.func_145747_a(new TextComponentString(
                "§dSoul +" + String.format(Locale.ROOT, "%.2f", SpawnerProgression.getSoulChanceBonus(prog.level, prog.prestige) * 100D) + "%"
                        + ", Rare +" + String.format(Locale.ROOT, "%.2f", SpawnerProgression.getRareDropBonus(prog.level, prog.prestige) * 100D) + "%"
                        + ", Luck +" + SpawnerProgression.getLuck(prog.level, prog.prestige)
                        + ", Extra Rolls +" + SpawnerProgression.getExtraRolls(prog.level, prog.prestige)
        ));
    }

    /**
     * Null and empty both display as UNKNOWN, which matches the empty-id check made before rolling
     * loot.
     */
    private String safe(String value) {
        return value == null || value.isEmpty() ? "UNKNOWN" : value;
    }
}
