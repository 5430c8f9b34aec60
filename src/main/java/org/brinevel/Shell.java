package org.brinevel;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.Undefined;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The console of the computer that is open now. Typed commands run one at a time on a worker
 * thread, so world access can join the server thread and Ctrl+C can reach a running command.
 */
public class Shell {
    private static volatile Thread worker;
    private static final ExecutorService COMMANDS = Executors.newSingleThreadExecutor(task -> {
        worker = new Thread(task, "js-computer-console");
        worker.setDaemon(true);
        return worker;
    });

    private static volatile Level computerLevel;
    private static volatile BlockPos computerPos;
    private static volatile ResourceKey<Level> computerDimension;
    private static volatile ComputerData computerData;
    private static volatile JsEngine engine;

    /** The id is made from the dimension and the position, so a computer finds its file again. */
    public static synchronized void open(Level level, BlockPos pos) {
        ResourceKey<Level> dimension = level.dimension();
        ComputerData data = ComputerData.getInstance(
            dimension.location() + "_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ());
        data.ensureStorageExists();
        JsEngine next = new JsEngine();
        next.initStandard();
        computerLevel = level;
        computerPos = pos;
        computerDimension = dimension;
        computerData = data;
        engine = next;
    }

    public static Level getComputerLevel() {
        return computerLevel;
    }

    public static BlockPos getComputerPos() {
        return computerPos;
    }

    public static ResourceKey<Level> getComputerDimension() {
        return computerDimension;
    }

    public static ComputerData requireComputerData() {
        ComputerData data = computerData;
        if (data == null) {
            throw new IllegalStateException("No computer context. Open a computer block first.");
        }
        return data;
    }

    /** What the console sends on Enter. The returned future ends when the command has run. */
    public static CompletableFuture<Void> submit(String line) {
        ComputerData data = requireComputerData();
        JsEngine target = engine;
        List<String> inputs = data.getInputHistorySnapshot();
        inputs.add(line);
        data.setInputHistory(inputs);
        return CompletableFuture.runAsync(() -> execute(data, target, line), COMMANDS);
    }

    /** Ctrl+C: the engine's flag ends a busy script, the thread interrupt ends a sleep. */
    public static void interrupt() {
        JsEngine target = engine;
        if (target != null) {
            target.requestInterrupt();
        }
        Thread thread = worker;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public static void cd(String path) {
        ComputerData data = requireComputerData();
        String target = ScopedFileSystem.resolve(path);
        if (!data.getFileSystem().isDirectory(target)) {
            throw new IllegalArgumentException("No such directory: " + target);
        }
        data.setCurrentDirectory(target);
    }

    public static Object run(String path, String... args) {
        String code = new ScopedFileSystem().read(path);
        return engine.exec(code, args);
    }

    private static void execute(ComputerData data, JsEngine target, String line) {
        IO.write(data, (data.isLastLineComplete() ? "" : "\n") + data.getCurrentDirectory() + "> " + line + "\n");
        try {
            Object result = target.exec(line);
            if (!Undefined.isUndefined(result)) {
                IO.write(data, Context.toString(result) + "\n");
            }
        } catch (RuntimeException e) {
            IO.write(data, describe(e) + "\n");
        } finally {
            // Cleared only now, so a Ctrl+C that came before the script reached a check still ends it.
            Thread.interrupted();
            data.save();
        }
    }

    /** The script engine wraps what Java code throws, so the innermost cause is reported. */
    private static String describe(Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        if (cause instanceof JsEngine.UserInterruptException) {
            return "Interrupted.";
        }
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }
}
