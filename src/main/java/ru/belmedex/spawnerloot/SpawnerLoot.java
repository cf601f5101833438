/*
 * Sets up the mod under Forge for Minecraft 1.12.2, loading only after brandonscore and
 * draconicevolution. Forge calls the three handlers in lifecycle order. Pre-init creates the items
 * and reads the config, init subscribes the tick, spawn-blocking and prestige handlers to the
 * event bus, and server start adds the /slr command. The loaded config stays in a static field
 * that other code reads.
 */
package ru.belmedex.spawnerloot;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

import ru.belmedex.spawnerloot.command.CommandSpawnerLoot;
import ru.belmedex.spawnerloot.config.SpawnerLootConfig;
import ru.belmedex.spawnerloot.handler.EntitySpawnBlocker;
import ru.belmedex.spawnerloot.handler.SpawnerPrestigeHandler;
import ru.belmedex.spawnerloot.handler.SpawnerTickHandler;
import ru.belmedex.spawnerloot.item.ModItems;
import ru.belmedex.spawnerloot.loot.LootManager;

@Mod(
        modid = SpawnerLoot.MODID,
        name = SpawnerLoot.NAME,
        version = SpawnerLoot.VERSION,
        acceptedMinecraftVersions = "[1.12.2]",
        dependencies = "required-after:brandonscore;required-after:draconicevolution"
)
public class SpawnerLoot {

    public static final String MODID = "spawnerloot";
    public static final String NAME = "Spawner Loot Reborn";
    public static final String VERSION = "2.0.0";

    /**
     * Null until preInit runs. The reload command calls load on this same instance and does not
     * replace it.
     */
    public static SpawnerLootConfig CONFIG;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        ModItems.init();
        CONFIG = new SpawnerLootConfig(event.getModConfigurationDirectory());
        CONFIG.load();
        // Runs after load, so the loot manager is built from the values just read from disk.
        LootManager.init(CONFIG);
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(new SpawnerTickHandler());
        MinecraftForge.EVENT_BUS.register(new EntitySpawnBlocker());
        MinecraftForge.EVENT_BUS.register(new SpawnerPrestigeHandler());
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new CommandSpawnerLoot());
    }
}
