/*
 * Builds a world on a server, constructs the mod with a fresh event bus, and places two
 * side-by-side computers with a redstone block west of the first and stone under both. It then
 * opens the first computer and prints its whole console. After that it reads standard input: "^C"
 * interrupts, "use X Y Z" opens the block at those coordinates once the previous command has
 * finished, and any other line goes to the shell. Each finished command prints only the console
 * lines not yet shown. At end of input it waits for the last command, then stops the server.
 */
package org.tnt.jscomputer.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;

import org.brinevel.Shell;
import org.tnt.jscomputer.JsComputerMod;

/**
 * Does the host's part: a server with an overworld, the mod constructed as NeoForge would, two
 * computers placed by a player facing south, and typed lines handed to the console. A line "^C"
 * presses Ctrl+C, a line "use X Y Z" right-clicks the block there.
 */
public class Example {
    /**
     * Facing south, so ComputerBlock.getStateForPlacement turns each placed computer to face
     * north.
     */
    private static final Player PLAYER = new Player(Direction.SOUTH);
    /**
     * How many console lines of the open computer have already been printed; use resets it to 0 so
     * a newly opened computer prints its whole history.
     */
    private static int shown;

    public static void main(String[] args) throws Exception {
        // Quiets the event bus's logger, which finds no backend here.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MinecraftServer server = new MinecraftServer();
        new JsComputerMod(BusBuilder.builder().build());
        ServerLevel level = server.overworld();
        BlockPos first = new BlockPos(0, 64, 0);
        // World edits run on the server thread, and join blocks until they are done, so both
        // computers exist before the first one is opened.
        server.submit(() -> {
            JsComputerMod.COMPUTER_ITEM.get().place(new BlockPlaceContext(level, PLAYER, first));
            JsComputerMod.COMPUTER_ITEM.get().place(new BlockPlaceContext(level, PLAYER, first.relative(Direction.EAST)));
            // Gives the first computer a powered west side for scripts to read.
            level.setBlock(first.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            level.setBlock(first.offset(0, -1, 0), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(first.offset(1, -1, 0), Blocks.STONE.defaultBlockState(), 3);
            return null;
        }).join();
        use(server, level, first);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // The most recently submitted command, so that "use" and end of input can wait for it to
        // finish.
        CompletableFuture<Void> last = CompletableFuture.completedFuture(null);
        for (String line; (line = input.readLine()) != null; ) {
            // For example "use 1 64 0" splits into four words; a coordinate that is not an integer
            // makes parseInt throw out of main.
            String[] words = line.trim().split("\\s+");
            if (line.trim().equals("^C")) {
                Shell.interrupt();
            } else if (words.length == 4 && words[0].equals("use")) {
                // showNewLines reads whichever computer is open when it runs, so the pending
                // command must finish printing before use switches computers.
                last.join();
                use(server, level, new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            } else {
                // showNewLines is chained to run on the console worker thread after the command
                // has written its output.
                last = Shell.submit(line).thenRun(Example::showNewLines);
            }
        }
        last.join();
        server.stopServer();
    }

    /**
     * Right-clicks through the block's own handler on the server thread, which opens that computer
     * in Shell, then prints the new computer's whole console.
     */
    private static void use(MinecraftServer server, ServerLevel level, BlockPos pos) {
        server.submit(() -> {
            BlockState state = level.getBlockState(pos);
            return state.getBlock().useWithoutItem(state, level, pos, PLAYER, new BlockHitResult());
        }).join();
        shown = 0;
        showNewLines();
    }

    private static synchronized void showNewLines() {
        List<String> console = Shell.requireComputerData().getCommandHistorySnapshot();
        console.subList(shown, console.size()).forEach(System.out::println);
        shown = console.size();
    }
}
