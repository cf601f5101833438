// Stand-in for Minecraft 1.12.2's dedicated server with Forge: the start of the stand-in game.
// It loads the mods found among the compiled classes as Forge does, holds one world (dimension 0)
// and one player, and drives them from typed lines (see the README for the lines it takes).
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import com.brandon3055.draconicevolution.DEFeatures;
import com.brandon3055.draconicevolution.blocks.tileentity.TileStabilizedSpawner;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Bootstrap;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

/**
 * Drives the game from typed lines instead of a server loop. start scans class folders for mod and
 * event-subscriber classes, runs the mods' lifecycle handlers and posts the registry events. After
 * that, each line either runs a command or acts directly on the single world and player. Time
 * moves only when a tick line asks for it, unlike Minecraft's server, which ticks twenty times a
 * second by itself.
 */
public class DedicatedServer extends MinecraftServer {
    private final File gameDir;
    private final List<Object[]> mods = new ArrayList<>();
    public final EntityPlayerMP player = new EntityPlayerMP(world, "Player");

    public DedicatedServer(File gameDir) {
        this.gameDir = gameDir;
        player.func_70107_b(0.5D, 64.0D, 0.5D);
    }

    public static void main(String[] args) throws Exception {
        DedicatedServer server = new DedicatedServer(new File(args.length > 0 ? args[0] : "run"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            server.execute(line);
        }
        server.stop();
    }

    /**
     * Loads the game's registries and the mods, then runs each mod's lifecycle in Forge's order.
     */
    public void start() throws Exception {
        MinecraftForge.EVENT_BUS.clear();
        Bootstrap.func_151354_b();
        Bootstrap.register(DEFeatures.mobSoul);
        for (Class<?> type : findClasses()) {
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
            if (type.isAnnotationPresent(Mod.class)) {
                mods.add(new Object[] {type.getConstructor().newInstance(), type});
                System.out.println("[Server] Loading mod " + type.getAnnotation(Mod.class).modid());
            }
        }
        callModHandlers(new FMLPreInitializationEvent(new File(gameDir, "config")));
        // Registry events follow pre-init as in Forge, but ModelRegistryEvent is posted here as
        // well, although Forge posts it only on the client.
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<Item>(Bootstrap::register));
        MinecraftForge.EVENT_BUS.post(new ModelRegistryEvent());
        callModHandlers(new FMLInitializationEvent());
        callModHandlers(new FMLServerStartingEvent(this));
        System.out.println("[Server] Done: world at dimension 0, player " + player.func_70005_c_());
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
        System.out.println("[Server] Stopped");
    }

    private void callModHandlers(Object event) throws Exception {
        for (Object[] mod : mods) {
            for (Method method : ((Class<?>) mod[1]).getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class)
                        && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(mod[0], event);
                }
            }
        }
    }

    /**
     * Every class in the class folders on the classpath, loaded without running its static init.
     */
    private static List<Class<?>> findClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = DedicatedServer.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources("");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            // Only file: roots, that is class folders, are scanned, so classes inside jars are
            // never found; Forge reads mod annotations from jars and folders.
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            Path root = Paths.get(url.toURI());
            List<Path> files = new ArrayList<>();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(p -> p.toString().endsWith(".class")).forEach(files::add);
            }
            for (Path file : files) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }

    private void tick() {
        // Only world time advances between the START and END world tick events; Minecraft's world
        // tick also updates entities, tile entities and weather.
        MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.START, world));
        world.func_82738_a(world.func_82737_E() + 1);
        MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.END, world));
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static String describe(ItemStack stack) {
        return stack.func_77973_b().getRegistryName() + " meta=" + stack.func_77960_j() + " count=" + stack.func_190916_E()
                + (stack.func_77942_o() ? " nbt=" + stack.func_77978_p() : "");
    }

    /**
     * Runs one typed line. Bad input is reported and changes nothing.
     */
    public void execute(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        if (trimmed.startsWith("/")) {
            executeCommand(this, trimmed);
            return;
        }
        String[] w = trimmed.split("\\s+");
        try {
            switch (w[0]) {
                case "player":
                    executeCommand(player, trimmed.substring("player".length()));
                    break;
                case "spawner": {
                    TileStabilizedSpawner spawner = new TileStabilizedSpawner();
                    spawner.spawnerTier.value = TileStabilizedSpawner.SpawnerTier.valueOf(w[5].toUpperCase(Locale.ROOT));
                    ItemStack soul = new ItemStack(DEFeatures.mobSoul);
                    DEFeatures.mobSoul.setEntity(new ResourceLocation(w[4]), soul);
                    spawner.mobSoul.value = soul;
                    BlockPos at = pos(w, 1);
                    world.func_175690_a(at, spawner);
                    System.out.println("Placed " + spawner.spawnerTier.value + " Stabilized Spawner with a soul of " + w[4] + " at " + at);
                    break;
                }
                case "chest": {
                    BlockPos at = pos(w, 1);
                    world.func_175690_a(at, w.length > 4 ? new TileEntityChest(Integer.parseInt(w[4])) : new TileEntityChest());
                    System.out.println("Placed chest at " + at);
                    break;
                }
                case "item": {
                    ResourceLocation id = new ResourceLocation(w[1]);
                    Bootstrap.register(new Item().setRegistryName(id.func_110624_b(), id.func_110623_a()));
                    System.out.println("Registered item " + id);
                    break;
                }
                case "tick":
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                        tick();
                    }
                    System.out.println("World time " + world.func_82737_E());
                    break;
                case "spawn": {
                    Entity entity = EntityList.func_188429_b(new ResourceLocation(w[1]), world);
                    if (entity == null) {
                        System.out.println("Unknown entity " + w[1]);
                        break;
                    }
                    entity.func_70107_b(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                    System.out.println(w[1] + (world.func_72838_d(entity) ? " joined the world" : " was cancelled") + " at " + entity.func_180425_c());
                    break;
                }
                case "give": {
                    Item item = Item.field_150901_e.func_82594_a(new ResourceLocation(w[1]));
                    if (item == null) {
                        System.out.println("Unknown item " + w[1]);
                        break;
                    }
                    // Replaces the main-hand stack outright, where Minecraft's /give adds to the
                    // inventory.
                    player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1, w.length > 3 ? Integer.parseInt(w[3]) : 0));
                    printHeld();
                    break;
                }
                case "sneak":
                    player.func_70095_a("on".equals(w[1]));
                    break;
                case "creative":
                    player.field_71075_bZ.field_75098_d = "on".equals(w[1]);
                    break;
                case "op":
                    player.setOpLevel(Integer.parseInt(w[1]));
                    break;
                case "look": {
                    // Turns the player straight up, or to face the block's centre from its eyes.
                    if ("none".equals(w[1])) {
                        player.field_70125_A = -90.0F;
                        break;
                    }
                    BlockPos pos = pos(w, 1);
                    double dx = pos.func_177958_n() + 0.5D - player.field_70165_t;
                    double dy = pos.func_177956_o() + 0.5D - player.field_70163_u - player.func_70047_e();
                    double dz = pos.func_177952_p() + 0.5D - player.field_70161_v;
                    player.field_70177_z = (float) Math.toDegrees(Math.atan2(-dx, dz));
                    player.field_70125_A = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
                    break;
                }
                case "click": {
                    BlockPos pos = pos(w, 1);
                    ItemStack held = player.func_184586_b(EnumHand.MAIN_HAND);
                    // No block is activated, and only cancellation of the event is read: a
                    // cancelled event skips the item. Otherwise the held item's func_180614_a
                    // runs, facing UP with the hit at the top centre.
                    if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, EnumHand.MAIN_HAND, pos)) && !held.func_190926_b()) {
                        held.func_77973_b().func_180614_a(player, world, pos, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 1.0F, 0.5F);
                    }
                    printHeld();
                    break;
                }
                case "use": {
                    ItemStack held = player.func_184586_b(EnumHand.MAIN_HAND);
                    if (!held.func_190926_b()) {
                        // No RightClickItem event is posted, and the returned ActionResult is
                        // dropped; Minecraft posts the event first and puts the result's stack in
                        // the hand.
                        held.func_77973_b().func_77659_a(world, player, EnumHand.MAIN_HAND);
                    }
                    break;
                }
                case "nbt": {
                    BlockPos at = pos(w, 1);
                    TileEntity te = world.func_175625_s(at);
                    if (te == null) {
                        System.out.println("No tile entity at " + at);
                        break;
                    }
                    NBTTagCompound tag = te.getTileData();
                    String[] path = w[4].split("\\.");
                    for (int i = 0; i < path.length - 1; i++) {
                        if (!(tag.func_74781_a(path[i]) instanceof NBTTagCompound)) {
                            tag.func_74782_a(path[i], new NBTTagCompound());
                        }
                        tag = tag.func_74775_l(path[i]);
                    }
                    tag.func_74768_a(path[path.length - 1], Integer.parseInt(w[5]));
                    System.out.println("Set " + w[4] + " = " + w[5] + " at " + at);
                    break;
                }
                case "show": {
                    BlockPos at = pos(w, 1);
                    TileEntity te = world.func_175625_s(at);
                    IItemHandler handler = te == null ? null : te.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY, null);
                    if (handler == null) {
                        System.out.println("No inventory at " + at);
                        break;
                    }
                    System.out.println("Inventory at " + at + ":");
                    for (int i = 0; i < handler.getSlots(); i++) {
                        if (!handler.getStackInSlot(i).func_190926_b()) {
                            System.out.println("  slot " + i + ": " + describe(handler.getStackInSlot(i)));
                        }
                    }
                    break;
                }
                case "unload":
                    // Only WorldEvent.Unload is posted; no WorldEvent.Load follows, as it would
                    // when Minecraft loads a world.
                    MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
                    System.out.println("World unloaded and loaded again");
                    break;
                default:
                    System.out.println("Unknown line: " + trimmed);
            }
        } catch (RuntimeException e) {
            System.out.println("Bad line: " + trimmed + " (" + e + ")");
        }
    }

    private void printHeld() {
        ItemStack held = player.func_184586_b(EnumHand.MAIN_HAND);
        System.out.println("Player holds " + (held.func_190926_b() ? "nothing" : held.func_82833_r() + ": " + describe(held)));
    }
}
