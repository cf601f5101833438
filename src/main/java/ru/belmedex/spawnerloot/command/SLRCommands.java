/*
 * Adds an "slr" command tree when Forge fires the command-registration event, and gives each
 * subcommand a handler. Each handler except reload first calls getSpawner to find a stabilized
 * spawner at the given position. It then reports or changes that spawner's progression, lifetime
 * statistics or loot setup. The class holds no fields: all data comes from SpawnerProgression,
 * SpawnerStatistics, CustomLootManager, EntityLootGenerator and SpawnerLootConfig. Handlers return
 * 0 after sending an error and 1 on success, which Brigadier passes back as the command result.
 */
package ru.belmedex.spawnerloot.command;

import com.brandon3055.draconicevolution.blocks.tileentity.TileStabilizedSpawner;
import com.brandon3055.draconicevolution.items.MobSoul;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Locale;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.BlockPosArgument;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.belmedex.spawnerloot.config.SpawnerLootConfig;
import ru.belmedex.spawnerloot.loot.EntityLootGenerator;
import ru.belmedex.spawnerloot.loot.IceAndFireDragonLootAdapter;
import ru.belmedex.spawnerloot.loot.custom.CustomLootManager;
import ru.belmedex.spawnerloot.progression.SpawnerProgression;
import ru.belmedex.spawnerloot.progression.SpawnerStatistics;

/**
 * Stateless. Every handler reads or writes spawner data through the static progression, statistics
 * and loot helpers, so the same instance can run commands at any time.
 */
public class SLRCommands {

    /**
     * Forge passes its dispatcher through this event, so the whole "slr" tree is built again each
     * time the event fires.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private void register(CommandDispatcher<CommandSource> dispatcher) {
        // One root literal with seven branches. Four of them (setlevel, resetstats, resetprogress,
        // reload) carry requires(func_197034_c(2)); stats, diagnose and prestige have no such
        // check. The setlevel level argument is bounded to 0..100 by IntegerArgumentType, so the
        // parser rejects "/slr setlevel 10 64 -5 150" before setLevel runs. Note that
        // resetprogress calls reset, not resetStats.
        dispatcher.register(
                Commands.func_197057_a("slr")

                        .then(Commands.func_197057_a("stats")
                                .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                        .executes(ctx -> showStats(
                                                ctx.getSource(),
                                                BlockPosArgument.func_197273_a(ctx, "pos")
                                        ))
                                )
                        )

                        .then(Commands.func_197057_a("diagnose")
                                .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                        .executes(ctx -> diagnose(
                                                ctx.getSource(),
                                                BlockPosArgument.func_197273_a(ctx, "pos")
                                        ))
                                )
                        )

                        .then(Commands.func_197057_a("setlevel")
                                .requires(source -> source.func_197034_c(2))
                                .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                        .then(Commands.func_197056_a("level", IntegerArgumentType.integer(0, 100))
                                                .executes(ctx -> setLevel(
                                                        ctx.getSource(),
                                                        BlockPosArgument.func_197273_a(ctx, "pos"),
                                                        IntegerArgumentType.getInteger(ctx, "level")
                                                ))
                                        )
                                )
                        )

                        .then(Commands.func_197057_a("prestige")
                                .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                        .executes(ctx -> prestige(
                                                ctx.getSource(),
                                                BlockPosArgument.func_197273_a(ctx, "pos")
                                        ))
                                )
                        )

                        .then(Commands.func_197057_a("resetstats")
                                .requires(source -> source.func_197034_c(2))
                                .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                        .executes(ctx -> resetStats(
                                                ctx.getSource(),
                                                BlockPosArgument.func_197273_a(ctx, "pos")
                                        ))
                                )
                        )

                        .then(Commands.func_197057_a("resetprogress")
                                .requires(source -> source.func_197034_c(2))
                                .then(Commands.func_197056_a("pos", BlockPosArgument.func_197276_a())
                                        .executes(ctx -> reset(
                                                ctx.getSource(),
                                                BlockPosArgument.func_197273_a(ctx, "pos")
                                        ))
                                )
                        )


                        .then(Commands.func_197057_a("reload")
                                .requires(source -> source.func_197034_c(2))
                                .executes(ctx -> reloadCustomLoot(ctx.getSource()))
                        )
        );
    }

    /**
     * Reports which loot source would apply to the mob bound in the spawner's soul item: custom
     * rule, dragon adapter or the entity's own loot table. It also prints the two retry and
     * fallback config switches. It ends with a single verdict line.
     */
    private int diagnose(CommandSource source, BlockPos pos) {
        TileStabilizedSpawner spawner = getSpawner(source, pos);
        if (spawner == null) return 0;

        // The stored stack may be null, empty, or hold an item that is not a MobSoul. All three
        // cases stop here, which is what lets the cast below succeed.
        ItemStack soulStack = spawner.mobSoul.get();
        if (soulStack == null || soulStack.func_190926_b() || !(soulStack.func_77973_b() instanceof MobSoul)) {
            source.func_197021_a(new StringTextComponent("\u0412\u00a7cNo valid Mob Soul in this spawner."));
            return 0;
        }

        MobSoul soul = (MobSoul) soulStack.func_77973_b();
        String mobId = soul.getEntityString(soulStack);
        // The soul's entity string is the lookup key. A null rule means no custom loot is set for
        // that mob.
        CustomLootManager.MobRule rule = CustomLootManager.getRule(mobId);

        // These defaults stand if creation throws: adapter stays "standard", living stays false,
        // and table becomes "<entity create failed>".
        String table = "<unknown>";
        String adapter = "standard";
        boolean living = false;
        // Any Throwable is caught, errors included, so a soul whose entity cannot be built still
        // produces a report rather than failing the command.
        try {
            ServerWorld world = source.func_197023_e();
            Entity entity = soul.createEntity(world, soulStack);
            if (IceAndFireDragonLootAdapter.supports(entity)) {
                adapter = "ICE_AND_FIRE_DRAGON";
                table = "<corpse harvest>";
                living = true;
            } else if (entity instanceof LivingEntity) {
                living = true;
                ResourceLocation id = ((LivingEntity) entity).func_213346_cF();
                table = id == null ? "<none>" : id.toString();
            } else {
                table = "<not living>";
            }
        } catch (Throwable t) {
            table = "<entity create failed>";
        }

        // A rule in OVERRIDE mode with 3 entries prints "OVERRIDE (3 entries)"; no rule prints
        // "NONE".
        String custom = rule == null ? "NONE" : rule.mode.name() + " (" + rule.entries.size() + " entries)";
        source.func_197030_a(new StringTextComponent("\u0412\u00a76[SLR Diagnose] \u0412\u00a7f" + mobId + " \u0412\u00a77at " + pos), false);
        source.func_197030_a(new StringTextComponent("\u0412\u00a7eEntity: \u0412\u00a7f" + (living ? "LivingEntity" : "other/failed") + " \u0412\u00a77| \u0412\u00a7eAdapter: \u0412\u00a7f" + adapter), false);
        source.func_197030_a(new StringTextComponent("\u0412\u00a7eLoot table: \u0412\u00a7f" + table), false);
        source.func_197030_a(new StringTextComponent("\u0412\u00a7eCustom loot: \u0412\u00a7f" + custom), false);
        source.func_197030_a(new StringTextComponent("\u0412\u00a7ePlayer-kill retry: \u0412\u00a7f" + SpawnerLootConfig.PLAYER_KILL_LOOT_RETRY_ENABLED.get() + " \u0412\u00a77| \u0412\u00a7eDeath fallback: \u0412\u00a7f" + SpawnerLootConfig.DEATH_FALLBACK_ENABLED.get()), false);

        // The branches are checked in order. An OVERRIDE rule outranks the dragon adapter, so a
        // dragon with an OVERRIDE rule reports OVERRIDE as the active source.
        if ("<none>".equals(table) && rule == null && !"ICE_AND_FIRE_DRAGON".equals(adapter)) {
            source.func_197030_a(new StringTextComponent("\u0412\u00a7cDiagnosis: mob has no loot table and no custom rule."), false);
        } else if (rule != null && rule.mode == CustomLootManager.Mode.OVERRIDE) {
            source.func_197030_a(new StringTextComponent("\u0412\u00a7aDiagnosis: custom OVERRIDE is the active loot source."), false);
        } else if ("ICE_AND_FIRE_DRAGON".equals(adapter)) {
            source.func_197030_a(new StringTextComponent("\u0412\u00a7aDiagnosis: Ice and Fire corpse-harvest adapter is active."), false);
        } else {
            source.func_197030_a(new StringTextComponent("\u0412\u00a7aDiagnosis: resolver chain has a valid loot source to test."), false);
        }
        // Returns 1 once a valid soul was found, whatever the verdict said.
        return 1;
    }

    /**
     * The rules are reloaded before the resolver cache is cleared. Loot resolved after this
     * command therefore uses the new rules, not results cached from the old ones.
     */
    private int reloadCustomLoot(CommandSource source) {
        CustomLootManager.reload();
        EntityLootGenerator.clearResolverCache();
        source.func_197030_a(new StringTextComponent("\u0412\u00a7aSpawnerLoot custom loot JSON reloaded; resolver cache cleared."), true);
        return 1;
    }

    /**
     * Builds a multi-line report from two separate snapshots: progression (level, prestige, XP and
     * derived bonuses) and lifetime statistics. Nothing is changed.
     */
    private int showStats(CommandSource source, BlockPos pos) {

        TileStabilizedSpawner spawner = getSpawner(source, pos);
        if (spawner == null) {
            return 0;
        }

        SpawnerProgression.Snapshot p = SpawnerProgression.get(spawner);
        // The base interval and the loot multiplier both come from the spawner's tier. Level and
        // prestige then shorten the interval through applySpeedBonus and add extra rolls on top of
        // the tier multiplier.
        int base = SpawnerLootConfig.getIntervalTicks(spawner.spawnerTier.get());
        int interval = SpawnerProgression.applySpeedBonus(base, p.level, p.prestige);
        int rolls = SpawnerLootConfig.getLootMultiplier(spawner.spawnerTier.get())
                + SpawnerProgression.getExtraRolls(p.level, p.prestige);

        // The caps 5 and 100 are written here as literals. They match the prestige cap checked in
        // prestige() and the 0..100 bound on setlevel, so all three places must change together.
        source.func_197030_a(
                new StringTextComponent(
                        "\u0412\u00a76[SpawnerLoot] \u0412\u00a7f"
                                + pos
                                + " \u0412\u00a77| \u0412\u00a75Prestige "
                                + p.prestige
                                + "/"
                                + 5
                                + " \u0412\u00a77| \u0412\u00a7bLevel "
                                + p.level
                                + "/"
                                + 100
                ),
                false
        );

        // At level 100 or above, the XP line shows MAX and the total instead of xp/xpNeeded and a
        // percentage.
        if (p.level >= 100) {
            source.func_197030_a(
                    new StringTextComponent(
                            "\u0412\u00a7bXP: \u0412\u00a7fMAX \u0412\u00a77| Total: " + p.totalXp
                    ),
                    false
            );
        } else {
            source.func_197030_a(
                    new StringTextComponent(
                            "\u0412\u00a7bXP: \u0412\u00a7f"
                                    + p.xp
                                    + "/"
                                    + p.xpNeeded
                                    + " \u0412\u00a77("
                                    + fmt(p.getProgressPercent())
                                    + "% | Total: "
                                    + p.totalXp
                                    + ")"
                    ),
                    false
            );
        }

        // Ticks are turned into seconds by dividing by 20.0. For example, an interval of 300 ticks
        // prints "15.00s".
        source.func_197030_a(
                new StringTextComponent(
                        "\u0412\u00a7eInterval: \u0412\u00a7f"
                                + fmt(interval / 20.0)
                                + "s \u0412\u00a77(base "
                                + fmt(base / 20.0)
                                + "s) \u0412\u00a7eRolls: \u0412\u00a7fx"
                                + rolls
                ),
                false
        );

        // Each bonus value is multiplied by 100 and shown with a percent sign, so a value of 0.25
        // prints "+25.00%".
        source.func_197030_a(
                new StringTextComponent(
                        "\u0412\u00a7dBonuses: \u0412\u00a77Speed +"
                                + fmt(SpawnerProgression.getSpeedBonus(p.level, p.prestige) * 100.0)
                                + "% | XP +"
                                + fmt(SpawnerProgression.getXpBonus(p.level, p.prestige) * 100.0)
                                + "% | Loot +"
                                + fmt(SpawnerProgression.getLootAmountBonus(p.level, p.prestige) * 100.0)
                                + "%"
                ),
                false
        );

        // The total soul chance is a plain sum of the tier base and the level bonus, with no cap
        // applied here. For example, 0.05 + 0.02 prints "7.00%".
        double baseSoulChance = SpawnerLootConfig.getSoulChance(spawner.spawnerTier.get());
        double soulBonus = SpawnerProgression.getSoulChanceBonus(p.level, p.prestige);

        source.func_197030_a(
                new StringTextComponent(
                        "\u0412\u00a7dLuck +"
                                + SpawnerProgression.getLuck(p.level, p.prestige)
                                + " | Extra Rolls +"
                                + SpawnerProgression.getExtraRolls(p.level, p.prestige)
                                + " | Rare +"
                                + fmt(SpawnerProgression.getRareDropBonus(p.level, p.prestige) * 100.0)
                                + "%"
                ),
                false
        );

        source.func_197030_a(
                new StringTextComponent(
                        "\u0412\u00a75Soul chance: \u0412\u00a7f"
                                + fmt((baseSoulChance + soulBonus) * 100.0)
                                + "% \u0412\u00a77(base "
                                + fmt(baseSoulChance * 100.0)
                                + "% + level "
                                + fmt(soulBonus * 100.0)
                                + "%)"
                ),
                false
        );

        // Lifetime statistics are stored apart from progression. In this class they are cleared
        // only by resetstats; resetprogress and prestige leave them alone.
        SpawnerStatistics.Snapshot stats = SpawnerStatistics.get(spawner);

        source.func_197030_a(
                new StringTextComponent(
                        "\u0412\u00a7aLifetime: \u0412\u00a7f"
                                + stats.successfulCycles
                                + " cycles \u0412\u00a77| \u0412\u00a7f"
                                + stats.insertedItems
                                + " items \u0412\u00a77| \u0412\u00a7f"
                                + stats.duplicatedSouls
                                + " souls \u0412\u00a77| \u0412\u00a7f"
                                + stats.earnedXp
                                + " XP"
                ),
                false
        );

        return 1;
    }

    /**
     * The level is already within 0..100 from the argument type. Any effect on stored XP or
     * prestige is left to SpawnerProgression.setLevel.
     */
    private int setLevel(CommandSource source, BlockPos pos, int level) {
        TileStabilizedSpawner spawner = getSpawner(source, pos);
        if (spawner == null) return 0;

        SpawnerProgression.setLevel(spawner, level);
        source.func_197030_a(new StringTextComponent("\u0412\u00a7aSpawner level set to " + level + " at " + pos), true);
        return 1;
    }

    /**
     * Checks run in a fixed order: prestige cap, level 100, player source, required item in the
     * inventory. Only then is the prestige applied, and the item is taken after that. A failure at
     * any check changes nothing.
     */
    private int prestige(CommandSource source, BlockPos pos) {
        TileStabilizedSpawner spawner = getSpawner(source, pos);
        if (spawner == null) return 0;

        SpawnerProgression.Snapshot p = SpawnerProgression.get(spawner);
        // After this check a spawner at prestige 0 to 4 asks for tier 1 to 5, which are the tiers
        // getPrestigeItem and getPrestigeItemName list.
        if (p.prestige >= 5) {
            source.func_197021_a(new StringTextComponent("\u0412\u00a7cThis spawner already has maximum Prestige V."));
            return 0;
        }
        if (p.level < 100) {
            source.func_197021_a(new StringTextComponent("\u0412\u00a7cSpawner must reach Level 100 before prestige."));
            return 0;
        }

        // Any exception from func_197035_h is treated as a non-player source, such as a console or
        // command block, and the command is refused.
        ServerPlayerEntity player;
        try {
            player = source.func_197035_h();
        } catch (Exception e) {
            source.func_197021_a(new StringTextComponent("\u0412\u00a7cPrestige must be activated by a player."));
            return 0;
        }

        Item required = getPrestigeItem(p.prestige + 1);
        String requiredName = getPrestigeItemName(p.prestige + 1);
        // The item is found before SpawnerProgression.prestige runs, so a missing item costs
        // nothing.
        int slot = findItem(player, required);
        if (slot < 0) {
            source.func_197021_a(new StringTextComponent("\u0412\u00a7cPrestige " + (p.prestige + 1) + " requires: " + requiredName + "."));
            return 0;
        }
        // The item is consumed only after SpawnerProgression.prestige returns true. The stack is
        // then read again by the slot index that findItem returned.
        if (!SpawnerProgression.prestige(spawner)) {
            source.func_197021_a(new StringTextComponent("\u0412\u00a7cPrestige failed. Required item was not consumed."));
            return 0;
        }
        ItemStack stack = player.field_71071_by.func_70301_a(slot);
        // Creative players keep the required item
        if (!player.field_71075_bZ.field_75098_d) {
            stack.func_190918_g(1);
        }
        // p was captured before the prestige call, so p.prestige + 1 is the tier just reached.
        source.func_197030_a(new StringTextComponent("\u0412\u00a7dSpawner reached Prestige " + (p.prestige + 1) + "! \u0412\u00a77Level reset to 0; permanent prestige bonuses are now active."), true);
        return 1;
    }

    /**
     * Scans every inventory slot in index order and returns the first non-empty stack whose Item
     * is the same object as the one asked for. Stack count and NBT are not checked. It returns -1
     * when nothing matches.
     */
    private int findItem(ServerPlayerEntity player, Item item) {
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == item) return i;
        }
        return -1;
    }

    /**
     * Maps a prestige tier to the item it requires. A tier outside 1 to 5 returns
     * Items.field_190931_a.
     */
    private net.minecraft.item.Item getPrestigeItem(int prestige) {
        switch (prestige) {
            case 1: return Items.field_221732_cb;
            case 2: return Items.field_221739_dF;
            case 3: return Items.field_151153_ao;
            case 4: return Items.field_196100_at;
            case 5: return Items.field_151156_bN;
            default: return Items.field_190931_a;
        }
    }

    /**
     * Gives the text shown to players for each tier. It is matched to getPrestigeItem only by tier
     * number, so a change to one switch needs the same change to the other.
     */
    private String getPrestigeItemName(int prestige) {
        switch (prestige) {
            case 1: return "Diamond Block";
            case 2: return "Emerald Block";
            case 3: return "Golden Apple";
            case 4: return "Enchanted Golden Apple";
            case 5: return "Nether Star";
            default: return "Unknown";
        }
    }

    /**
     * Clears only lifetime statistics; level, XP and prestige are kept.
     */
    private int resetStats(CommandSource source, BlockPos pos) {
        TileStabilizedSpawner spawner = getSpawner(source, pos);
        if (spawner == null) return 0;
        SpawnerStatistics.reset(spawner);
        source.func_197030_a(new StringTextComponent("\u0412\u00a7aSpawner lifetime statistics reset at " + pos), true);
        return 1;
    }

    /**
     * Handles "resetprogress". It clears progression through SpawnerProgression.reset and keeps
     * lifetime statistics.
     */
    private int reset(CommandSource source, BlockPos pos) {

        TileStabilizedSpawner spawner = getSpawner(source, pos);
        if (spawner == null) {
            return 0;
        }

        SpawnerProgression.reset(spawner);

        source.func_197030_a(
                new StringTextComponent("\u0412\u00a7aSpawner progression reset at " + pos),
                true
        );

        return 1;
    }

    /**
     * Looks up the tile entity at pos in the world the command runs in. A missing tile fails the
     * instanceof test just as a different tile type does: both send the error and return null, and
     * every caller turns that into result 0.
     */
    private TileStabilizedSpawner getSpawner(CommandSource source, BlockPos pos) {

        TileEntity tile = source.func_197023_e().func_175625_s(pos);

        if (!(tile instanceof TileStabilizedSpawner)) {
            source.func_197021_a(new StringTextComponent(
                    "\u0412\u00a7cThis block is not a Draconic Evolution Stabilized Spawner: " + pos
            ));
            return null;
        }

        return (TileStabilizedSpawner) tile;
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the server's default locale is. For
     * example, 1.5 prints "1.50".
     */
    private String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
