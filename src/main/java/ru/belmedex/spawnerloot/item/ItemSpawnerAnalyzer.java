/*
 * Implements a handheld tool that reports a stabilized spawner's statistics in chat. Using it on a
 * block checks, on the server only, for a stabilized spawner and sends lines built from
 * SpawnerUtils, SpawnerProgression, SpawnerStats, the config and ChestFinder. Sneaking adds
 * technical lines, and using it in the air sends usage hints. On the client both uses return
 * SUCCESS without doing any work, leaving messages to the server.
 */
package ru.belmedex.spawnerloot.item;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.util.ChestFinder;
import ru.belmedex.spawnerloot.util.SpawnerProgression;
import ru.belmedex.spawnerloot.util.SpawnerStats;
import ru.belmedex.spawnerloot.util.SpawnerUtils;

public class ItemSpawnerAnalyzer extends Item {

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        if (world.field_72995_K) {
            return EnumActionResult.SUCCESS;
        }

        TileEntity te = world.func_175625_s(pos);

        if (!SpawnerUtils.isStabilizedSpawner(te)) {
            player.func_145747_a(new TextComponentString("§cSpawner Analyzer: this block is not a Stabilized Spawner."));
            return EnumActionResult.SUCCESS;
        }

        // Whether the player is sneaking at the moment of use selects the advanced output.
        sendAnalyzerInfo(player, world, pos, te, player.func_70093_af());
        return EnumActionResult.SUCCESS;
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        if (!world.field_72995_K) {
            player.func_145747_a(new TextComponentString("§eRight click a Draconic Evolution Stabilized Spawner to show its SpawnerLoot statistics."));
            player.func_145747_a(new TextComponentString("§7Sneak + Right Click shows extra technical info."));
        }
        // The held stack is returned unchanged, so using the analyzer in the air consumes nothing.
        return new ActionResult<>(EnumActionResult.SUCCESS, player.func_184586_b(hand));
    }

    /**
     * Gathers mob, tier, progression and stats once, then sends one chat message per line. The
     * advanced block adds output detection, total XP, prestige multipliers and the unmodified
     * interval.
     */
    private void sendAnalyzerInfo(EntityPlayer player, World world, BlockPos pos, TileEntity te, boolean advanced) {
        String mobId = SpawnerUtils.getMobId(te);
        String tier = SpawnerUtils.getSpawnerTier(te);
        SpawnerProgression.Snapshot prog = SpawnerProgression.get(te);

        int baseIntervalTicks = SpawnerLoot.CONFIG.getIntervalTicks(tier);
        // This must compute the interval the same way SpawnerTickHandler does. Cycles run in
        // 20-tick steps, so the interval is rounded up to one: 30 ticks shows 2.00 sec.
        int intervalTicks = (SpawnerProgression.applySpeedBonus(baseIntervalTicks, prog.level, prog.prestige) + 19) / 20 * 20;
        int multiplier = SpawnerLoot.CONFIG.getLootMultiplier(tier);
        // Rolls shown are the tier's configured multiplier plus the extra rolls from level and
        // prestige, e.g. multiplier 2 with 1 extra roll shows x3.
        int totalRolls = multiplier + SpawnerProgression.getExtraRolls(prog.level, prog.prestige);
        SpawnerStats.Snapshot stats = SpawnerStats.get(te);

        player.func_145747_a(new TextComponentString("§6[Spawner Analyzer] §ePosition: §f" + pos));
        player.func_145747_a(new TextComponentString("§eMob: §f" + safe(mobId)));
        player.func_145747_a(new TextComponentString("§eTier: §f" + safe(tier) + " §7(" + formatSeconds(intervalTicks) + " sec, rolls x" + totalRolls + ")"));
        player.func_145747_a(new TextComponentString("§5Prestige: §f" + prog.prestige + " / 5 §7(" + SpawnerProgression.getPrestigeTitle(prog.prestige) + ")"));
        player.func_145747_a(new TextComponentString("§bLevel: §f" + prog.level + " / 100"));
        // At the level cap the XP line shows MAX instead of xp against xpNeeded.
        if (prog.level >= SpawnerProgression.MAX_LEVEL) {
            player.func_145747_a(new TextComponentString("§bXP: §fMAX"));
        } else {
            player.func_145747_a(new TextComponentString("§bXP: §f" + prog.xp + " / " + prog.xpNeeded + " §7(" + formatPercent(prog.getProgressPercent()) + "%)"));
        }
        player.func_145747_a(new TextComponentString("§eCycles completed: §f" + stats.cycles));
        player.func_145747_a(new TextComponentString("§eStacks generated: §f" + stats.stacksGenerated));
        player.func_145747_a(new TextComponentString("§eItems generated: §f" + stats.itemsGenerated));
        player.func_145747_a(new TextComponentString("§eSouls duplicated: §f" + stats.soulsDuplicated));
        // Bonus getters are multiplied by 100 for display, so a value of 0.15 is shown as +15.00%.
        player.func_145747_a(new TextComponentString("§dBonuses: §7Speed +" + formatPercent(SpawnerProgression.getSpeedBonus(prog.level, prog.prestige) * 100D) + "%, XP +" + formatPercent(SpawnerProgression.getXpBonus(prog.level, prog.prestige) * 100D) + "%, Loot +" + formatPercent(SpawnerProgression.getLootAmountBonus(prog.level, prog.prestige) * 100D) + "%"));
        player.func_145747_a(new TextComponentString("§dSoul +" + formatPercent(SpawnerProgression.getSoulChanceBonus(prog.level, prog.prestige) * 100D) + "%, Rare +" + formatPercent(SpawnerProgression.getRareDropBonus(prog.level, prog.prestige) * 100D) + "%, Luck +" + SpawnerProgression.getLuck(prog.level, prog.prestige) + ", Extra Rolls +" + SpawnerProgression.getExtraRolls(prog.level, prog.prestige)));

        if (advanced) {
            // This is the same output lookup the tick handler makes before generating loot, so NO
            // here means cycles produce nothing.
            player.func_145747_a(new TextComponentString("§7Output inventory: §f" + (ChestFinder.findOutput(world, pos) == null ? "NO" : "YES")));
            player.func_145747_a(new TextComponentString("§7Total XP: §f" + prog.totalXp));
            player.func_145747_a(new TextComponentString("§7Prestige XP multiplier: §fx" + formatPercent(SpawnerLoot.CONFIG.getPrestigeXpMultiplier(prog.prestige))));
            player.func_145747_a(new TextComponentString("§7Prestige bonus multiplier: §fx" + formatPercent(SpawnerLoot.CONFIG.getPrestigeBonusMultiplier(prog.prestige))));
            // Base interval is the tier value before the speed bonus and rounding, so it can
            // differ from the tier line above.
            player.func_145747_a(new TextComponentString("§7Base interval: §f" + formatSeconds(baseIntervalTicks) + " sec"));
            player.func_145747_a(new TextComponentString("§7Tip: use §f/slr debug§7 for full loot preview."));
        }
    }

    /**
     * A null or empty string, such as from a spawner without a mob id, becomes UNKNOWN.
     */
    private String safe(String value) {
        return value == null || value.isEmpty() ? "UNKNOWN" : value;
    }

    /**
     * Divides by 20 ticks per second, so 50 ticks gives 2.50. Locale.ROOT keeps a dot as the
     * decimal separator.
     */
    private String formatSeconds(int ticks) {
        return String.format(Locale.ROOT, "%.2f", ticks / 20.0D);
    }

    /**
     * Always two decimals with a dot, whatever the server locale.
     */
    private String formatPercent(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
