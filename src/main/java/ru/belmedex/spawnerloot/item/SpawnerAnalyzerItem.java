/*
 * Reports a stabilized spawner's progression, derived performance, lifetime statistics, loot setup
 * and data versions to the player as chat lines when this item is used on that block. The use
 * handler filters for the spawner tile and for the server side, then hands off to sendReport.
 * sendReport reads snapshots from SpawnerProgression and SpawnerStatistics and adds the per-tier
 * config values to the progression bonuses. It then writes headed sections in a fixed order, with
 * loot diagnostics before the data section. The loot diagnostics build an entity from the
 * spawner's mob soul to find where its drops come from, and small helpers build headers, text
 * components and two-decimal numbers.
 */
package ru.belmedex.spawnerloot.item;

import com.brandon3055.draconicevolution.blocks.tileentity.TileStabilizedSpawner;
import com.brandon3055.draconicevolution.items.MobSoul;

import java.util.Locale;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemUseContext;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import ru.belmedex.spawnerloot.config.SpawnerLootConfig;
import ru.belmedex.spawnerloot.loot.IceAndFireDragonLootAdapter;
import ru.belmedex.spawnerloot.loot.custom.CustomLootManager;
import ru.belmedex.spawnerloot.progression.SpawnerProgression;
import ru.belmedex.spawnerloot.progression.SpawnerStatistics;

public class SpawnerAnalyzerItem extends Item {

    public SpawnerAnalyzerItem(Properties properties) {
        super(properties);
    }

    /**
     * Handles using the item on a block: anything that is not a stabilized spawner gets PASS so
     * other handlers can act. On the client copy of the world it returns SUCCESS without a report,
     * so the report is only built and sent once, on the server.
     */
    @Override
    public ActionResultType func_195939_a(ItemUseContext context) {
        World world = context.func_195991_k();
        BlockPos pos = context.func_195995_a();

        TileEntity tile = world.func_175625_s(pos);
        if (!(tile instanceof TileStabilizedSpawner)) {
            return ActionResultType.PASS;
        }

        if (world.field_72995_K) {
            return ActionResultType.SUCCESS;
        }

        // The use context may carry no player, for example when no player triggered the use; there
        // is nobody to send the report to, so it passes.
        PlayerEntity player = context.func_195999_j();
        if (player == null) {
            return ActionResultType.PASS;
        }

        sendReport(player, (TileStabilizedSpawner) tile, pos);
        return ActionResultType.SUCCESS;
    }

    /**
     * Public and static so the report can be sent for any spawner and player, not only through
     * this item. Each line goes out as its own chat message tagged with the player's id, so the
     * sections arrive in the order written here.
     */
    public static void sendReport(PlayerEntity player, TileStabilizedSpawner spawner, BlockPos pos) {
        SpawnerProgression.Snapshot progression = SpawnerProgression.get(spawner);
        int progressionVersion = SpawnerProgression.getDataVersion(spawner);

        SpawnerStatistics.Snapshot stats = SpawnerStatistics.get(spawner);
        int statsVersion = SpawnerStatistics.getDataVersion(spawner);

        // The tier is read from the spawner on each config lookup. The interval, rolls and soul
        // chance shown below are the config base values for that tier plus the progression bonuses
        // for the current level and prestige.
        int baseTicks = SpawnerLootConfig.getIntervalTicks(spawner.spawnerTier.get());
        int intervalTicks = SpawnerProgression.applySpeedBonus(
                baseTicks,
                progression.level,
                progression.prestige
        );

        // Rolls are additive: a tier multiplier of 2 with 1 extra roll shows "x3".
        int rolls = SpawnerLootConfig.getLootMultiplier(spawner.spawnerTier.get())
                + SpawnerProgression.getExtraRolls(progression.level, progression.prestige);

        // soulChance is a fraction: 0.05 plus 0.01 is shown below as "6.00%".
        double soulChance = SpawnerLootConfig.getSoulChance(spawner.spawnerTier.get())
                + SpawnerProgression.getSoulChanceBonus(progression.level, progression.prestige);

        player.func_145747_a(line(TextFormatting.GOLD + "" + TextFormatting.BOLD + "========== Spawner Analyzer =========="), player.func_110124_au());

        player.func_145747_a(line(
                TextFormatting.DARK_GRAY + "Position: " + TextFormatting.GRAY
                        + pos.func_177958_n() + ", "
                        + pos.func_177956_o() + ", "
                        + pos.func_177952_p()
        ), player.func_110124_au());

        section(player, TextFormatting.LIGHT_PURPLE + "Progression");

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Level: "
                        + TextFormatting.AQUA + progression.level
                        + TextFormatting.GRAY + " / "
                        + TextFormatting.AQUA + 100
                        + "    "
                        + TextFormatting.WHITE + "Prestige: "
                        + TextFormatting.LIGHT_PURPLE + progression.prestige
                        + TextFormatting.GRAY + " / "
                        + TextFormatting.LIGHT_PURPLE + 5
        ), player.func_110124_au());

        // At level 100 or higher the XP-to-next figure is replaced by MAX, matching the level cap
        // of 100 printed above. Total XP is shown in both branches.
        if (progression.level >= 100) {
            player.func_145747_a(line(
                    "  " + TextFormatting.WHITE + "XP: "
                            + TextFormatting.AQUA + "MAX"
                            + "    "
                            + TextFormatting.GRAY + "Total XP: "
                            + TextFormatting.WHITE + progression.totalXp
            ), player.func_110124_au());
        } else {
            player.func_145747_a(line(
                    "  " + TextFormatting.WHITE + "XP: "
                            + TextFormatting.AQUA + progression.xp
                            + TextFormatting.GRAY + " / "
                            + TextFormatting.AQUA + progression.xpNeeded
                            + " " + TextFormatting.GRAY + "("
                            + fmt(progression.getProgressPercent()) + "%)"
                            + "    "
                            + TextFormatting.GRAY + "Total XP: "
                            + TextFormatting.WHITE + progression.totalXp
            ), player.func_110124_au());
        }

        // Below prestige 5 the cost of the next prestige is shown, so prestigeCostName gets the
        // values 1 to 5 for prestiges 0 to 4. READY only reflects the level-100 requirement;
        // whether the player holds the cost item is not checked here.
        if (progression.prestige < 5) {
            String nextCost = prestigeCostName(progression.prestige + 1);
            String state = progression.level >= 100
                    ? " " + TextFormatting.GREEN + "[READY]"
                    : " " + TextFormatting.GRAY + "[Level 100 required]";

            player.func_145747_a(line(
                    "  " + TextFormatting.WHITE + "Next Prestige: "
                            + TextFormatting.YELLOW + nextCost
                            + state
            ), player.func_110124_au());
        } else {
            player.func_145747_a(line(
                    "  " + TextFormatting.WHITE + "Prestige: "
                            + TextFormatting.LIGHT_PURPLE + "MAX"
            ), player.func_110124_au());
        }

        section(player, TextFormatting.YELLOW + "Performance");

        // Ticks are divided by 20 to show seconds: 50 ticks gives "2.50s". The base value is shown
        // beside it so the effect of the speed bonus is visible.
        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Interval: "
                        + TextFormatting.YELLOW + fmt(intervalTicks / 20.0) + "s "
                        + TextFormatting.DARK_GRAY + "(Base " + fmt(baseTicks / 20.0) + "s)"
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Rolls: "
                        + TextFormatting.YELLOW + "x" + rolls
                        + "    "
                        + TextFormatting.WHITE + "Luck: "
                        + TextFormatting.YELLOW + "+" + SpawnerProgression.getLuck(progression.level, progression.prestige)
        ), player.func_110124_au());

        // The bonus getters return fractions that are scaled by 100 for display, so 0.125 prints
        // as "+12.50%".
        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Speed: "
                        + TextFormatting.LIGHT_PURPLE + "+" + fmt(SpawnerProgression.getSpeedBonus(progression.level, progression.prestige) * 100.0) + "%"
                        + "    "
                        + TextFormatting.WHITE + "XP Bonus: "
                        + TextFormatting.LIGHT_PURPLE + "+" + fmt(SpawnerProgression.getXpBonus(progression.level, progression.prestige) * 100.0) + "%"
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Loot Bonus: "
                        + TextFormatting.LIGHT_PURPLE + "+" + fmt(SpawnerProgression.getLootAmountBonus(progression.level, progression.prestige) * 100.0) + "%"
                        + "    "
                        + TextFormatting.WHITE + "Rare Bonus: "
                        + TextFormatting.LIGHT_PURPLE + "+" + fmt(SpawnerProgression.getRareDropBonus(progression.level, progression.prestige) * 100.0) + "%"
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Soul Chance: "
                        + TextFormatting.DARK_PURPLE + fmt(soulChance * 100.0) + "%"
        ), player.func_110124_au());

        section(player, TextFormatting.GREEN + "Lifetime");

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Cycles: "
                        + TextFormatting.GREEN + stats.successfulCycles
                        + "    "
                        + TextFormatting.WHITE + "Items: "
                        + TextFormatting.GREEN + stats.insertedItems
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Souls: "
                        + TextFormatting.GREEN + stats.duplicatedSouls
                        + "    "
                        + TextFormatting.WHITE + "XP Earned: "
                        + TextFormatting.GREEN + stats.earnedXp
        ), player.func_110124_au());

        // Loot diagnostics write their own section and may stop early without a valid soul. The
        // data section and footer below are still sent afterwards, because that early return only
        // leaves the helper.
        sendLootDiagnostics(player, spawner);

        section(player, TextFormatting.DARK_GRAY + "Data");

        // Each line pairs the version stored on the spawner with the version this code expects,
        // which is printed as the fixed value 1.
        player.func_145747_a(line(
                "  " + TextFormatting.GRAY + "Progression schema: "
                        + TextFormatting.WHITE + "v" + progressionVersion
                        + TextFormatting.GRAY + " / "
                        + TextFormatting.WHITE + "v" + 1
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.GRAY + "Statistics schema: "
                        + TextFormatting.WHITE + "v" + statsVersion
                        + TextFormatting.GRAY + " / "
                        + TextFormatting.WHITE + "v" + 1
        ), player.func_110124_au());

        player.func_145747_a(line(TextFormatting.GOLD + "" + TextFormatting.BOLD + "===================================="), player.func_110124_au());
    }

    /**
     * Reads the spawner's mob soul and reports the mob id, which drop adapter applies, the loot
     * table and any custom loot rule. Without a non-empty MobSoul stack it prints one error line
     * and writes none of the other lines.
     */
    private static void sendLootDiagnostics(PlayerEntity player, TileStabilizedSpawner spawner) {
        section(player, TextFormatting.GOLD + "Loot Diagnostics");

        ItemStack soulStack = spawner.mobSoul.get();

        if (soulStack == null || soulStack.func_190926_b() || !(soulStack.func_77973_b() instanceof MobSoul)) {
            player.func_145747_a(line("  " + TextFormatting.RED + "No valid Mob Soul."), player.func_110124_au());
            return;
        }

        MobSoul soul = (MobSoul) soulStack.func_77973_b();
        String mobId = soul.getEntityString(soulStack);

        // A null rule means no custom loot is configured for this mob id. Otherwise the mode name
        // is prettified and the entry count shown, giving something like "Merge_all (3 entries)"
        // for a mode named MERGE_ALL.
        CustomLootManager.MobRule rule = CustomLootManager.getRule(mobId);
        String customLoot = rule == null ? "None"
                : prettyMode(rule.mode.name()) + " (" + rule.entries.size() + " entries)";

        // These defaults remain if the player's world is not a ServerWorld, so the report then
        // shows the Standard adapter with an unknown loot table.
        String adapter = "Standard";
        String lootTable = "<unknown>";

        // Creating an entity from the soul can fail for arbitrary mobs. Catching Throwable keeps
        // one broken soul from aborting the report; the failure only changes the loot table label,
        // and adapter keeps whatever value it had already reached.
        try {
            if (player.field_70170_p instanceof ServerWorld) {
                Entity entity = soul.createEntity((ServerWorld) player.field_70170_p, soulStack);

                // The dragon adapter is checked before the generic living-entity path, because
                // those mobs are reported as harvesting a corpse rather than using a loot table.
                if (IceAndFireDragonLootAdapter.supports(entity)) {
                    adapter = "Ice and Fire Dragon";
                    lootTable = "<corpse harvest>";
                } else if (entity instanceof LivingEntity) {
                    ResourceLocation lootTableId =
                            ((LivingEntity) entity).func_213346_cF();

                    lootTable = lootTableId == null
                            ? "<none>"
                            : lootTableId.toString();
                } else {
                    lootTable = "<not living>";
                }
            }
        } catch (Throwable ignored) {
            lootTable = "<entity create failed>";
        }

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Mob: "
                        + TextFormatting.GOLD + mobId
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Adapter: "
                        + TextFormatting.GOLD + adapter
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Loot Table: "
                        + TextFormatting.GOLD + lootTable
        ), player.func_110124_au());

        player.func_145747_a(line(
                "  " + TextFormatting.WHITE + "Custom Loot: "
                        + TextFormatting.GOLD + customLoot
        ), player.func_110124_au());
    }

    /**
     * Wraps a section title in dark gray dashes; the title carries its own colour code, so the
     * colour is reset to dark gray before the closing dashes.
     */
    private static void section(PlayerEntity player, String title) {
        player.func_145747_a(line(
                TextFormatting.DARK_GRAY + "--- "
                        + title + " "
                        + TextFormatting.DARK_GRAY + "---"
        ), player.func_110124_au());
    }

    private static StringTextComponent line(String text) {
        return new StringTextComponent(text);
    }

    /**
     * Maps the target prestige level to the display name of its cost item; values outside 1 to 5
     * give "Unknown".
     */
    private static String prestigeCostName(int prestige) {
        switch (prestige) {
            case 1:
                return "Diamond Block";

            case 2:
                return "Emerald Block";

            case 3:
                return "Golden Apple";

            case 4:
                return "Enchanted Golden Apple";

            case 5:
                return "Nether Star";

            default:
                return "Unknown";
        }
    }

    /**
     * Lowercases the whole name with the root locale and capitalises only the first character. An
     * underscore is kept, so "MERGE_ALL" becomes "Merge_all"; a null or empty name becomes "None".
     */
    private static String prettyMode(String mode) {
        if (mode == null || mode.isEmpty()) {
            return "None";
        }

        String lower = mode.toLowerCase(Locale.ROOT);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Uses the root locale so the decimal separator is always a dot, whatever the server's default
     * locale. Values are rounded to two places, so 2.499 gives "2.50".
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
