// Minecraft stand-in: only the members called here.
// Runs submitted work on its own server thread; the overworld is its one level.
package net.minecraft.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private volatile Thread serverThread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        serverThread = new Thread(task, "Server thread");
        serverThread.setDaemon(true);
        return serverThread;
    });

    public MinecraftServer() {
        // The current server is set as soon as it is built; NeoForge runs this hook when the
        // server starts, not in the constructor.
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, executor);
    }

    public void stopServer() {
        submit(() -> NeoForge.EVENT_BUS.post(new ServerStoppingEvent())).join();
        ServerLifecycleHooks.handleServerStopped(this);
        executor.shutdown();
    }
}
