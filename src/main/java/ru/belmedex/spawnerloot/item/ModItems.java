/*
 * Declares the analyzer item and hooks it into Forge's item registry and, on the client, into
 * model loading, through static handlers found by the event-bus subscriber annotation.
 */
package ru.belmedex.spawnerloot.item;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@Mod.EventBusSubscriber(modid = "spawnerloot")
public class ModItems {

    /**
     * Built once when the class loads, with a stack limit of one. This same instance must be the
     * one registered and given a model.
     */
    public static final Item SPAWNER_ANALYZER =
            new ItemSpawnerAnalyzer()
                    .setRegistryName("spawnerloot", "spawner_analyzer")
                    .func_77655_b("spawnerloot.spawner_analyzer")
                    .func_77637_a(CreativeTabs.field_78040_i)
                    .func_77625_d(1);

    public static void init() {
        // Items are registered through Forge event bus.
    }

    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(SPAWNER_ANALYZER);
    }

    /**
     * Client-only, so dedicated servers never touch model classes. Metadata 0 is bound to the
     * inventory variant of spawnerloot:spawner_analyzer.
     */
    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void registerModels(ModelRegistryEvent event) {
        ModelLoader.setCustomModelResourceLocation(
                SPAWNER_ANALYZER,
                0,
                new ModelResourceLocation("spawnerloot:spawner_analyzer", "inventory")
        );
    }
}
