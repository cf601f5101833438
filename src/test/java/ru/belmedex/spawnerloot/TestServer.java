/*
 * Starts a DedicatedServer on a given game directory, keeps its world, and returns the text that
 * typed command lines print to System.out. Each run passes its lines in order to server.execute
 * inside capture, which redirects System.out only for that call and restores it afterward. Startup
 * output is captured too and thrown away, so it never shows up in what run returns.
 */
package ru.belmedex.spawnerloot;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/**
 * Starts the stand-in server on a game dir, as its main does, and returns what typed lines print.
 */
public final class TestServer {
    public final DedicatedServer server;
    public final WorldServer world;

    public TestServer(Path gameDir) throws Exception {
        DedicatedServer started = new DedicatedServer(gameDir.toFile());
        // start throws a checked exception, which a Runnable can't pass on, so it is wrapped in an
        // unchecked one; the test then fails with the cause attached.
        capture(() -> {
            try {
                started.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        this.server = started;
        // Keeps the world that tile() reads and that is seeded below.
        this.world = started.func_71218_a(0);
        // A fixed seed keeps the loot rolls of a test the same on every run.
        world.field_73012_v.setSeed(42L);
    }

    /**
     * The lines go through a single capture, so the returned text is the output of every line, in
     * order, joined together.
     */
    public String run(String... lines) {
        return capture(() -> {
            for (String line : lines) {
                server.execute(line);
            }
        });
    }

    public TileEntity tile(int x, int y, int z) {
        return world.func_175625_s(new BlockPos(x, y, z));
    }

    /**
     * Output goes through a new PrintStream with autoflush on, so every write reaches the buffer
     * before it is converted to a string. The finally block puts the old stream back even when the
     * action throws. Only text written through System.out is captured; other streams are not.
     */
    static String capture(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true, "UTF-8"));
            action.run();
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(old);
        }
    }
}
