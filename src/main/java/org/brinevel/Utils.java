/*
 * Gives scripts block lookups around the current computer, its dimension id, wall-clock time and
 * an interruptible sleep. World reads resolve the level from Shell's dimension or level, then run
 * on the server thread when that level is a server level. Unlike the redstone helper, the context
 * here does not check that the position holds a computer block.
 */
package org.brinevel;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Utils {
    private static final long MAX_SLEEP_MS = 60_000L;

    public String getBlock(int x, int y, int z) {
        ContextData context = requireContext();
        BlockPos pos = new BlockPos(x, y, z);
        return runOnLevelThread(context.level(), () -> resolveBlockId(context.level(), pos));
    }

    /**
     * Offsets are added to the computer's position, so (0, 1, 0) names the block above it.
     */
    public String getBlockRelative(int dx, int dy, int dz) {
        ContextData context = requireContext();
        BlockPos pos = context.computerPos().offset(dx, dy, dz);
        return runOnLevelThread(context.level(), () -> resolveBlockId(context.level(), pos));
    }

    /**
     * Reads the dimension id directly, without moving to the level thread, in namespace:path form.
     */
    public String getDimension() {
        ContextData context = requireContext();
        return context.level().dimension().location().toString();
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Non-positive values return at once, and longer waits are capped at 60,000 ms. Sleeps in
     * slices of at most 200 ms and counts measured time, at least 1 ms per slice, so the loop
     * always ends: 500 ms runs as 200, 200, then about 100. A thread interrupt restores the
     * interrupt status and throws UserInterruptException. The engine's own interrupt flag is not
     * checked here.
     */
    public void sleep(long millis) {
        if (millis <= 0) {
            return;
        }
        long remaining = Math.min(millis, MAX_SLEEP_MS);

        while (remaining > 0) {
            long slice = Math.min(remaining, 200);
            long start = System.currentTimeMillis();
            try {
                Thread.sleep(slice);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new JsEngine.UserInterruptException();
            }
            long elapsed = Math.max(1L, System.currentTimeMillis() - start);
            remaining -= elapsed;
        }
    }

    /**
     * Positions in chunks that are not loaded report minecraft:void_air without loading the chunk.
     * Otherwise the result is the block's registry id, such as minecraft:stone.
     */
    private String resolveBlockId(Level level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) {
            return "minecraft:void_air";
        }
        BlockState state = level.getBlockState(pos);
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    private ContextData requireContext() {
        Level level = resolveLevelContext();
        if (level == null) {
            throw new IllegalStateException("No computer context. Open a computer block first.");
        }
        return new ContextData(level, Shell.getComputerPos());
    }

    private Level resolveLevelContext() {
        ResourceKey<Level> dimension = Shell.getComputerDimension();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        if (server != null && dimension != null) {
            ServerLevel serverLevel = server.getLevel(dimension);
            if (serverLevel != null) {
                return serverLevel;
            }
        }

        return Shell.getComputerLevel();
    }

    /**
     * Runs inline on the server thread, and otherwise submits the work to the server and joins it.
     * Other levels run on the caller's thread.
     */
    private <T> T runOnLevelThread(Level level, Supplier<T> work) {
        if (level instanceof ServerLevel serverLevel) {
            MinecraftServer server = serverLevel.getServer();
            if (server.isSameThread()) {
                return work.get();
            }
            return server.submit(work).join();
        }
        return work.get();
    }

    private record ContextData(Level level, BlockPos computerPos) {
    }
}
