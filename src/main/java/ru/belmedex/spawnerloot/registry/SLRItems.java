/*
 * Creates the single spawner analyzer item at class load and registers it when Forge posts the
 * item registration event on the mod event bus.
 */
package ru.belmedex.spawnerloot.registry;

import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ru.belmedex.spawnerloot.item.SpawnerAnalyzerItem;

@Mod.EventBusSubscriber(modid = "spawnerloot", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SLRItems {
    /**
     * Built once as a static so registration and other code share one instance; its properties
     * limit a stack to a single item.
     */
    public static final Item SPAWNER_ANALYZER = new SpawnerAnalyzerItem(
        new Item.Properties().func_200917_a(1).func_200916_a(ItemGroup.field_78040_i)
    ).setRegistryName("spawnerloot", "spawner_analyzer");

    private SLRItems() {
    }

    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().register(SPAWNER_ANALYZER);
    }
}
