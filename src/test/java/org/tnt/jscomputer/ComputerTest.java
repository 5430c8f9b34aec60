/*
 * Drives the mod end to end on one server world: registration, placement, opening a computer,
 * console commands through Shell, and the script objects IO, FS, Shell, Redstone and Utils. Shell
 * state and the data files under "computer/" are shared by all tests, so each test first opens the
 * computer it needs with use. Only nothingOpenedYet carries an order, which makes it run first,
 * before any computer has been opened. The other tests read and write the same two computers A and
 * B.
 */
package org.tnt.jscomputer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.brinevel.ComputerData;
import org.brinevel.JsEngine;
import org.brinevel.RedstoneApi;
import org.brinevel.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.tnt.jscomputer.block.ComputerBlock;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComputerTest {
    /**
     * B is directly east of A, so A's east output reaches B's west side.
     */
    static final BlockPos A = new BlockPos(0, 64, 0);
    static final BlockPos B = A.relative(Direction.EAST);
    static final Player PLAYER = new Player(Direction.SOUTH);
    static MinecraftServer server;
    static ServerLevel level;

    /**
     * Runs once for the whole class: it places both computers, a redstone block west of A and
     * stone under A, all on the server thread.
     */
    @BeforeAll
    static void start() {
        server = new MinecraftServer();
        new JsComputerMod(BusBuilder.builder().build());
        level = server.overworld();
        onServer(() -> {
            place(level, A);
            place(level, B);
            level.setBlock(A.relative(Direction.WEST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            level.setBlock(A.offset(0, -1, 0), Blocks.STONE.defaultBlockState(), 3);
        });
    }

    /**
     * Blocks until the work has run on the server thread.
     */
    static void onServer(Runnable work) {
        server.submit(() -> {
            work.run();
            return null;
        }).join();
    }

    static void place(Level world, BlockPos pos) {
        JsComputerMod.COMPUTER_ITEM.get().place(new BlockPlaceContext(world, PLAYER, pos));
    }

    /**
     * Calls the block's right-click handler directly, which opens that computer in Shell.
     */
    static void use(Level world, BlockPos pos) {
        onServer(() -> {
            BlockState state = world.getBlockState(pos);
            state.getBlock().useWithoutItem(state, world, pos, PLAYER, new BlockHitResult());
        });
    }

    /** Types a line, presses Ctrl+C after the given time if it is positive, returns the output. */
    static String run(String line, long ctrlCAfterMillis) throws InterruptedException {
        List<String> before = Shell.requireComputerData().getCommandHistorySnapshot();
        CompletableFuture<Void> command = Shell.submit(line);
        if (ctrlCAfterMillis > 0) {
            Thread.sleep(ctrlCAfterMillis);
            Shell.interrupt();
        }
        command.orTimeout(10, TimeUnit.SECONDS).join();
        List<String> after = Shell.requireComputerData().getCommandHistorySnapshot();
        return String.join("\n", after.subList(before.size() + 1, after.size()));
    }

    static String run(String line) throws InterruptedException {
        return run(line, 0);
    }

    @Test
    @Order(1)
    void nothingOpenedYet() {
        // Runs first, while Shell has no open computer, so the call fails with the message from
        // requireComputerData.
        assertEquals("No computer context. Open a computer block first.",
            assertThrows(IllegalStateException.class, () -> new RedstoneApi().read()).getMessage());
    }

    @Test
    void startRegistersPlacesOpensAndSavesOnStop() {
        assertEquals("jscomputer:computer", BuiltInRegistries.BLOCK.getKey(JsComputerMod.COMPUTER_BLOCK.get()).toString());
        // The computer faces north because PLAYER looks south.
        assertEquals(Direction.NORTH, level.getBlockState(A).getValue(ComputerBlock.FACING));
        use(level, A);
        // Opening creates the data file, named after the dimension and coordinates.
        assertTrue(new File("computer/computer_minecraft_overworld_0_64_0.data").exists());

        // This instance is never saved explicitly; posting the stop event runs the saveAll
        // listener from the mod constructor, which writes it.
        ComputerData.getInstance("unsaved").setInputHistory(List.of("typed"));
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        assertTrue(new File("computer/computer_unsaved.data").exists());
    }

    @Test
    void commandsPrintAndAreSavedWithTheComputer() throws Exception {
        use(level, A);
        String line = "IO.print('a'); IO.println('b'); FS.write('f.txt', 'kept'); 1 + 2";
        // print('a') leaves the line open, so println('b') continues it to "ab"; the result 3
        // follows on its own line.
        assertEquals("ab\n3", run(line));
        // Loading a copy of the saved file under another id shows that the console, the input
        // history and the files were all written after the command.
        Files.copy(Path.of("computer/computer_minecraft_overworld_0_64_0.data"), Path.of("computer/computer_copy.data"));
        ComputerData copy = ComputerData.getInstance("copy");
        assertTrue(copy.getCommandHistorySnapshot().contains("ab"));
        assertTrue(copy.getInputHistorySnapshot().contains(line));
        assertTrue(copy.getFileSystem().exists("/f.txt"));
    }

    @Test
    void ctrlCEndsABusyLoopAndASleep() throws Exception {
        use(level, A);
        // After 300 ms, Ctrl+C stops a busy loop through the engine flag and a sleep through the
        // thread interrupt; the last command shows the console still works.
        assertEquals("Interrupted.", run("while (true) {}", 300));
        assertEquals("Interrupted.", run("Utils.sleep(60000)", 300));
        assertEquals("2", run("1 + 1"));
    }

    @Test
    void filesAndStoredScripts() throws Exception {
        use(level, B);
        // From "/", mkdir('d') creates "/d", and after cd('d') the name 'x.js' resolves to
        // "/d/x.js".
        assertEquals("IO.println(args[1]); args.length",
            run("FS.mkdir('d'); Shell.cd('d'); FS.write('x.js', 'IO.println(args[1]); args.length'); FS.read('/d/x.js')"));
        assertEquals("[d] true", run("FS.list('/') + ' ' + FS.exists('x.js')"));
        // Extra arguments reach the script as args, so args[1] is 'q' and args.length is 2.
        assertEquals("q\n2", run("Shell.run('x.js', 'p', 'q')"));
        assertEquals("false", run("FS.delete('x.js'); FS.exists('x.js')"));
        // The message is the innermost cause of the failure, and the current directory stays "/d".
        assertEquals("No such directory: /d/nope", run("Shell.cd('nope')"));
        assertEquals("/d", Shell.requireComputerData().getCurrentDirectory());
    }

    @Test
    void execRunsAScriptFile() throws Exception {
        Path script = Files.writeString(Path.of("script.js"), "var n = 4; n + 2");
        // exec with a File runs a script outside any computer and returns its last value.
        assertEquals(6, ((Number) new JsEngine().exec(script.toFile())).intValue());
    }

    @Test
    void javaClassesAndScriptErrors() throws Exception {
        use(level, A);
        assertEquals("2020-01-05 9", run("LocalDate.of(2020, 1, 2).plusDays(3) + ' ' + Math.max(3, 9)"));
        assertTrue(run("1 +").startsWith("Unexpected end of file"));
        assertTrue(run("throw new Error('boom')").startsWith("Error: boom"));
    }

    @Test
    void redstoneReadsWritesAndClears() throws Exception {
        use(level, A);
        // Only A's west side is powered, so a read with no side, with 'west' and with 'left' all
        // give 15 on this north-facing computer.
        assertEquals("15 15 15", run("Redstone.read() + ' ' + Redstone.read('west') + ' ' + Redstone.read('left')"));
        // The requested 20 comes back and is stored as 15.
        assertEquals("15 15", run("Redstone.write('east', 20) + ' ' + Redstone.getOutput('east')"));
        // write(3) powers every side, clear sets them all to 0, and write returns the power it
        // set.
        assertEquals("3 0 7", run("Redstone.write(3); var up = Redstone.getOutput('up'); Redstone.clear();"
            + " up + ' ' + Redstone.getOutput('east') + ' ' + Redstone.write('east', 7)"));
        use(level, B);
        // B reads, on its west side, the 7 that A gives east.
        assertEquals("7", run("Redstone.read('west')"));
    }

    @Test
    void worldQueries() throws Exception {
        use(level, A);
        // Relative coordinates are taken from the open computer, so (0, -1, 0) is the stone under
        // A; a far position is expected to read as void air.
        assertEquals("minecraft:stone minecraft:stone minecraft:void_air minecraft:overworld",
            run("Utils.getBlock(0, 63, 0) + ' ' + Utils.getBlockRelative(0, -1, 0) + ' '"
                + " + Utils.getBlockRelative(500, 0, 500) + ' ' + Utils.getDimension()"));
    }

    @Test
    void redstoneErrorMessages() throws Exception {
        use(level, A);
        assertEquals("Side is required", run("Redstone.read(' ')"));
        assertTrue(run("Redstone.read('sideways')").startsWith("Unknown side 'sideways'"));
        // The computer is opened and then replaced by air, so the open context no longer points at
        // a computer block.
        BlockPos broken = new BlockPos(0, 64, 5);
        onServer(() -> place(level, broken));
        use(level, broken);
        onServer(() -> level.setBlock(broken, Blocks.AIR.defaultBlockState(), 3));
        assertEquals("The active context is not a computer block.", run("Redstone.read()"));

        // A Level that is not the server's world: writing from a computer opened there fails with
        // the quoted message.
        Level client = new Level(new ResourceKey<>(new ResourceLocation("minecraft", "the_nether")));
        place(client, A);
        use(client, A);
        assertEquals("redstone.write is only available in local/integrated server contexts.", run("Redstone.write(1)"));
    }
}
