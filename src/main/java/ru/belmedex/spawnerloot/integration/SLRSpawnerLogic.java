/*
 * Replaces the stabilized spawner's logic so that, on the server, it turns the stored Mob Soul
 * into loot pushed into an adjacent inventory instead of running the parent logic. The tile's
 * spawnDelay counts down by one per call, and on reaching zero it is reset to an interval built
 * from the tier config and the progression speed bonus. A cycle then rolls entity loot and per-mob
 * custom rules, scales stack sizes, may add a duplicated soul, and inserts everything. Progression
 * XP and statistics are recorded only for a fully inserted cycle. The startup guard value in
 * spawnDelay is shared with the injection handler, which sets it before installing this logic.
 */
package ru.belmedex.spawnerloot.integration;

import com.brandon3055.draconicevolution.blocks.tileentity.StabilizedSpawnerLogic;
import com.brandon3055.draconicevolution.blocks.tileentity.TileStabilizedSpawner;
import com.brandon3055.draconicevolution.items.MobSoul;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.items.IItemHandler;

import ru.belmedex.spawnerloot.SpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;
import ru.belmedex.spawnerloot.loot.EntityLootGenerator;
import ru.belmedex.spawnerloot.loot.SoulDuplicationGenerator;
import ru.belmedex.spawnerloot.loot.custom.CustomLootManager;
import ru.belmedex.spawnerloot.progression.SpawnerProgression;
import ru.belmedex.spawnerloot.progression.SpawnerStatistics;
import ru.belmedex.spawnerloot.util.InventoryUtils;
import ru.belmedex.spawnerloot.util.OutputFinder;

public class SLRSpawnerLogic extends StabilizedSpawnerLogic {
    /**
     * Kept separately from the parent so the delay, tier and soul fields can be read and written
     * directly.
     */
    private final TileStabilizedSpawner tile;

    public SLRSpawnerLogic(TileStabilizedSpawner tile) {
        super(tile);
        this.tile = tile;
    }

    /**
     * Each call does one of three things: it counts the delay down, releases the startup guard, or
     * runs a full loot cycle, with that order of checks. When field_72995_K is set, the parent
     * logic runs unchanged, and any other non-ServerWorld or an inactive tile does nothing.
     */
    @Override
    public void func_98278_g() {
        World world = this.tile.func_145831_w();
        if (world == null) return;
        if (world.field_72995_K) {
            super.func_98278_g();
            return;
        }
        if (!(world instanceof ServerWorld)) return;
        if (!this.tile.isActive()) return;

        ServerWorld serverWorld = (ServerWorld) world;
        TileStabilizedSpawner.SpawnerTier tier = this.tile.spawnerTier.get();
        SpawnerProgression.Snapshot progression = SpawnerProgression.get(this.tile);
        int baseInterval = SpawnerLootConfig.getIntervalTicks(tier);
        // The interval comes from the current progression snapshot, so a level-up changes the next
        // interval, not the one already counting down.
        int interval = SpawnerProgression.applySpeedBonus(baseInterval, progression.level, progression.prestige);

        int delay = this.tile.spawnDelay.get();
        // Startup guard set on injection: replace it with the normal interval.
        if (delay == 32767) {
            // The interval is clamped into 1..32766 by resetDelay, below the guard. The guard tick
            // itself produces no loot.
            this.resetDelay(interval);
            if (SpawnerLootConfig.DEBUG_LOG.get()) {
                SpawnerLoot.LOGGER.info("SLR startup guard released at {} -> normal interval {}t", this.tile.func_174877_v(), interval);
            }
            return;
        }
        // With a delay of 3, the following calls store 2, 1 and 0, and the call that reads 0 runs
        // the cycle.
        if (delay > 0) {
            this.tile.spawnDelay.set((short)(delay - 1));
            return;
        }
        // The delay is reset before any output or soul check, so every early return below still
        // waits a full interval before trying again rather than retrying on every call.
        this.resetDelay(interval);

        IItemHandler output = OutputFinder.findOutput(world, this.tile.func_174877_v());
        if (output == null) {
            this.debug("No adjacent output inventory", tier, null, 0, interval, progression, null);
            return;
        }

        ItemStack soulStack = this.tile.mobSoul.get();
        if (soulStack == null || soulStack.func_190926_b() || !(soulStack.func_77973_b() instanceof MobSoul)) {
            this.debug("No valid Mob Soul", tier, null, 0, interval, progression, null);
            return;
        }

        MobSoul soul = (MobSoul)soulStack.func_77973_b();
        String mobId = soul.getEntityString(soulStack);
        if (!SpawnerLootConfig.isMobAllowed(mobId)) {
            this.debug("Mob blocked by whitelist/blacklist", tier, mobId, 0, interval, progression, null);
            return;
        }

        // A tier multiplier below 1 still yields one roll, and progression adds extra rolls on
        // top: a multiplier of 0 with 2 extra rolls gives 3.
        int baseRolls = Math.max(1, SpawnerLootConfig.getLootMultiplier(tier));
        int totalRolls = baseRolls + SpawnerProgression.getExtraRolls(progression.level, progression.prestige);
        float luck = SpawnerProgression.getLuck(progression.level, progression.prestige);
        double rareBonus = SpawnerProgression.getRareDropBonus(progression.level, progression.prestige);
        CustomLootManager.MobRule customRule = CustomLootManager.getRule(mobId);
        List<ItemStack> loot = new ArrayList<ItemStack>();
        int customStacks = 0;
        int dragonRolls = 0;
        int lootTableRolls = 0;
        int playerLootTableRolls = 0;
        int fallbackRolls = 0;
        int emptyRolls = 0;

        for (int roll = 0; roll < totalRolls; roll++) {
            // In OVERRIDE mode the entity generator is never called, so the resolver counters stay
            // at zero and only custom loot is produced.
            boolean override = customRule != null && customRule.mode == CustomLootManager.Mode.OVERRIDE;
            EntityLootGenerator.Result generated = override ? null : EntityLootGenerator.generate(serverWorld, soulStack, luck);
            boolean normalEmpty = override || generated == null || generated.stacks.isEmpty();
            if (!override && generated != null) {
                loot.addAll(generated.stacks);
                switch (generated.resolver) {
                    case ICE_AND_FIRE_DRAGON: dragonRolls++; break;
                    case LOOT_TABLE: lootTableRolls++; break;
                    case PLAYER_LOOT_TABLE: playerLootTableRolls++; break;
                    case DEATH_FALLBACK: fallbackRolls++; break;
                    default: emptyRolls++; break;
                }
            }
            // ADD and OVERRIDE roll the custom rule on every roll, while FALLBACK rolls it only
            // when that roll's normal loot was empty: with 3 rolls where one came back empty,
            // FALLBACK rolls the custom rule once.
            if (customRule != null) {
                boolean useCustom = customRule.mode == CustomLootManager.Mode.ADD
                    || customRule.mode == CustomLootManager.Mode.OVERRIDE
                    || (customRule.mode == CustomLootManager.Mode.FALLBACK && normalEmpty);
                if (useCustom) {
                    List<ItemStack> custom = CustomLootManager.roll(customRule, serverWorld.field_73012_v, rareBonus);
                    customStacks += custom.size();
                    loot.addAll(custom);
                }
            }
        }

        // An empty cycle still consumed its interval, but it adds no soul, XP or statistics.
        if (loot.isEmpty()) {
            if (SpawnerLootConfig.DEBUG_LOG.get()) {
                SpawnerLoot.LOGGER.info("SLR resolver EMPTY: mob={} tier={} rolls=x{} custom={} mode={} dragon={} lootTable={} playerLoot={} fallback={} empty={} at {}",
                    mobId, tier == null ? "UNKNOWN" : tier.name(), totalRolls, customStacks,
                    customRule == null ? "NONE" : customRule.mode.name(), dragonRolls, lootTableRolls, playerLootTableRolls, fallbackRolls, emptyRolls,
                    this.tile.func_174877_v());
            }
            return;
        }
        // The amount bonus runs before the soul is appended, so a duplicated soul is never
        // enlarged.
        this.applyLootAmountBonus(loot, serverWorld.field_73012_v, progression.level, progression.prestige);

        boolean soulDuplicated = false;
        double soulChance = 0.0D;
        if (SpawnerLootConfig.SOUL_DUPLICATION_ENABLED.get()) {
            soulChance = SpawnerLootConfig.getSoulChance(tier) + SpawnerProgression.getSoulChanceBonus(progression.level, progression.prestige);
            // The sum is clamped to 0..1. For example, 0.9 + 0.2 becomes 1.0, and since nextDouble
            // stays below 1.0 the comparison with <= then always succeeds.
            soulChance = Math.max(0.0D, Math.min(1.0D, soulChance));
            if (soulChance > 0.0D && serverWorld.field_73012_v.nextDouble() <= soulChance) {
                ItemStack duplicatedSoul = SoulDuplicationGenerator.createSoul(mobId);
                if (!duplicatedSoul.func_190926_b()) {
                    loot.add(duplicatedSoul);
                    soulDuplicated = true;
                }
            }
        }

        // When REQUIRE_OUTPUT_INVENTORY is set, the whole cycle, soul included, is dropped unless
        // canInsertAll accepts every stack, which keeps a cycle from being only half inserted.
        if (SpawnerLootConfig.REQUIRE_OUTPUT_INVENTORY.get() && !InventoryUtils.canInsertAll(output, loot)) {
            this.debug("Output inventory cannot accept the complete cycle", tier, mobId, totalRolls, interval, progression, null);
            return;
        }

        int insertedStacks = 0;
        int insertedItems = 0;
        boolean fullOutput = true;
        // Insertion stops at the first stack that insertStack rejects. The counters then cover
        // only the stacks before it, and the XP and statistics steps are skipped.
        for (ItemStack stack : loot) {
            if (stack == null || stack.func_190926_b()) continue;
            if (!InventoryUtils.insertStack(output, stack)) {
                fullOutput = false;
                break;
            }
            insertedStacks++;
            insertedItems += stack.func_190916_E();
        }
        if (!fullOutput) {
            this.debug("Cycle partially inserted; no XP awarded", tier, mobId, totalRolls, interval, progression, null);
            return;
        }

        // XP is added only after every stack went in. The snapshot is re-read afterwards so the
        // log can show the level before and after.
        SpawnerProgression.AddResult xp = SpawnerProgression.addCycleXp(this.tile, serverWorld.field_73012_v, true, soulDuplicated);
        SpawnerStatistics.recordCycle(this.tile, insertedStacks, insertedItems, soulDuplicated, xp.xpGained);
        SpawnerProgression.Snapshot after = SpawnerProgression.get(this.tile);
        if (SpawnerLootConfig.DEBUG_LOG.get()) {
            SpawnerLoot.LOGGER.info("SLR cycle: mob={} tier={} interval={}t rolls=x{} [custom={}, mode={}, dragon={}, table={}, player={}, fallback={}, empty={}] luck={} rareBonus={} inserted={} stacks / {} items soul={} chance={} level={}->{} xp+{} ({}/{}) at {}",
                mobId, tier == null ? "UNKNOWN" : tier.name(), interval, totalRolls,
                customStacks, customRule == null ? "NONE" : customRule.mode.name(), dragonRolls, lootTableRolls, playerLootTableRolls, fallbackRolls, emptyRolls, (int)luck,
                String.format(Locale.ROOT, "%.4f", rareBonus), insertedStacks, insertedItems, soulDuplicated,
                String.format(Locale.ROOT, "%.4f", soulChance), progression.level, after.level, xp.xpGained,
                after.xp, after.xpNeeded, this.tile.func_174877_v());
        }
        if (xp.leveledUp) {
            SpawnerLoot.LOGGER.info("Stabilized Spawner at {} leveled up: {} -> {}", this.tile.func_174877_v(), xp.oldLevel, xp.newLevel);
        }
    }


    /**
     * Each stack grows by count × bonus, and the fractional part becomes a chance of one more
     * item. With count 5 and bonus 0.3, extraRaw is 1.5, so 1 item is added, or 2 with probability
     * 0.5. The result is capped at func_77976_d, which is treated as at least 1, and the stacks
     * are changed in place.
     */
    private void applyLootAmountBonus(List<ItemStack> stacks, Random random, int level, int prestige) {
        double bonus = SpawnerProgression.getLootAmountBonus(level, prestige);
        if (bonus <= 0.0D || stacks == null || stacks.isEmpty()) return;
        for (ItemStack stack : stacks) {
            if (stack == null || stack.func_190926_b()) continue;
            int current = stack.func_190916_E();
            double extraRaw = current * bonus;
            int extra = (int) Math.floor(extraRaw);
            double remainder = extraRaw - extra;
            if (random.nextDouble() < remainder) extra++;
            if (extra <= 0) continue;
            int max = Math.max(1, stack.func_77976_d());
            stack.func_190920_e(Math.min(max, current + extra));
        }
    }

    private void resetDelay(int ticks) {
        // Clamps into 1..32766 so the value fits the short spawnDelay and never equals the startup
        // guard. Zero or negative intervals become 1.
        int safe = Math.max(1, Math.min(32766, ticks));
        this.tile.startSpawnDelay.set(safe);
        this.tile.spawnDelay.set((short)safe);
    }

    /**
     * Logs nothing unless DEBUG_LOG is on, and substitutes placeholders for a null mob, tier,
     * snapshot or XP result so the early-exit paths can pass nulls.
     */
    private void debug(String message, TileStabilizedSpawner.SpawnerTier tier, String mobId, int rolls, int interval, SpawnerProgression.Snapshot progression, SpawnerProgression.AddResult xp) {
        if (!SpawnerLootConfig.DEBUG_LOG.get()) return;
        SpawnerLoot.LOGGER.info("{}: mob={} tier={} interval={}t rolls=x{} level={} xp={}/{}{} at {}",
            message, mobId == null ? "<none>" : mobId, tier == null ? "UNKNOWN" : tier.name(), interval, rolls,
            progression == null ? 0 : progression.level, progression == null ? 0L : progression.xp,
            progression == null ? 0L : progression.xpNeeded,
            xp == null ? "" : " xp+" + xp.xpGained,
            this.tile.func_174877_v());
    }
}
