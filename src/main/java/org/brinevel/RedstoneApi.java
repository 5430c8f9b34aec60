/*
 * Gives scripts redstone input and output for the computer block whose position and dimension
 * Shell currently holds. Each call first builds a ContextData (level, position and block state)
 * after checking that the block there is a computer. World work then goes through
 * runOnLevelThread, so it runs on the server thread when the level is a server level. Reads query
 * neighbouring blocks' signals, while writes need a ServerLevel and pass a power clamped to 0–15
 * to the computer's block entity. Sides may be absolute directions or names relative to the
 * block's facing.
 */
package org.brinevel;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.tnt.jscomputer.block.ComputerBlock;
import org.tnt.jscomputer.block.ComputerBlockEntity;

public class RedstoneApi {
    /**
     * Returns the strongest signal over all six sides, or 0 if none is present.
     */
    public int read() {
        ContextData context = requireContext();
        return runOnLevelThread(context.level(), () -> {
            int maxSignal = 0;
            for (Direction side : Direction.values()) {
                maxSignal = Math.max(maxSignal, readFromSide(context, side));
            }
            return maxSignal;
        });
    }

    public int read(String side) {
        ContextData context = requireContext();
        Direction direction = resolveSide(side, context.computerState());
        return runOnLevelThread(context.level(), () -> readFromSide(context, direction));
    }

    /**
     * Returns whatever the block entity's setOutput returns for that side.
     */
    public int write(String side, int power) {
        ContextData context = requireWritableContext();
        Direction direction = resolveSide(side, context.computerState());
        int clamped = clampPower(power);
        return runOnLevelThread(context.level(), () -> requireComputerBlockEntity(context).setOutput(direction, clamped));
    }

    /**
     * Sets every side and returns the clamped value, not the requested one.
     */
    public int write(int power) {
        ContextData context = requireWritableContext();
        int clamped = clampPower(power);
        return runOnLevelThread(context.level(), () -> {
            requireComputerBlockEntity(context).setAllOutputs(clamped);
            return clamped;
        });
    }

    public int getOutput(String side) {
        ContextData context = requireContext();
        Direction direction = resolveSide(side, context.computerState());
        return runOnLevelThread(context.level(), () -> requireComputerBlockEntity(context).getOutput(direction));
    }

    public void clear() {
        ContextData context = requireWritableContext();
        runOnLevelThread(context.level(), () -> {
            requireComputerBlockEntity(context).clearOutputs();
            return null;
        });
    }

    /**
     * Asks the block next to the computer on the given side for its signal in that direction, and
     * the larger of the weak and strong values wins.
     */
    private int readFromSide(ContextData context, Direction side) {
        BlockPos targetPos = context.computerPos().relative(side);
        BlockState targetState = context.level().getBlockState(targetPos);
        int weak = targetState.getSignal(context.level(), targetPos, side);
        int strong = targetState.getDirectSignal(context.level(), targetPos, side);
        return Math.max(weak, strong);
    }

    /**
     * Absolute names such as "north" or "UP " are tried first, after trimming and lower-casing.
     * Only then are relative names mapped through the block's FACING, using NORTH if the state has
     * none. For a computer facing east, front is east, back is west, left is north and right is
     * south.
     */
    private Direction resolveSide(String side, BlockState computerState) {
        if (side == null || side.isBlank()) {
            throw new IllegalArgumentException("Side is required");
        }

        String key = side.trim().toLowerCase(Locale.ROOT);
        Direction absolute = Direction.byName(key);
        if (absolute != null) {
            return absolute;
        }

        Direction facing = computerState.hasProperty(ComputerBlock.FACING)
            ? computerState.getValue(ComputerBlock.FACING)
            : Direction.NORTH;

        return switch (key) {
            case "front" -> facing;
            case "back" -> facing.getOpposite();
            case "left" -> facing.getCounterClockWise();
            case "right" -> facing.getClockWise();
            case "top", "up" -> Direction.UP;
            case "bottom", "down" -> Direction.DOWN;
            default -> throw new IllegalArgumentException(
                "Unknown side '" + side + "'. Use north/south/east/west/up/down or front/back/left/right/top/bottom."
            );
        };
    }

    /**
     * Reads the position from Shell on the calling thread, but checks the block on the level
     * thread. The captured state later supplies the facing for relative sides. Throws when no
     * level is known or the block is not a ComputerBlock.
     */
    private ContextData requireContext() {
        Level level = resolveLevelContext();
        if (level == null) {
            throw new IllegalStateException("No computer context. Open a computer block first.");
        }

        BlockPos pos = Shell.getComputerPos();
        return runOnLevelThread(level, () -> {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof ComputerBlock)) {
                throw new IllegalStateException("The active context is not a computer block.");
            }
            return new ContextData(level, pos, state);
        });
    }

    private ComputerBlockEntity requireComputerBlockEntity(ContextData context) {
        BlockEntity blockEntity = context.level().getBlockEntity(context.computerPos());
        if (blockEntity instanceof ComputerBlockEntity computerBlockEntity) {
            return computerBlockEntity;
        }
        throw new IllegalStateException("Computer block entity not found at " + context.computerPos());
    }

    /**
     * Writes go only through a ServerLevel, and a context holding any other Level is refused.
     */
    private ContextData requireWritableContext() {
        ContextData context = requireContext();
        if (!(context.level() instanceof ServerLevel)) {
            throw new IllegalStateException("redstone.write is only available in local/integrated server contexts.");
        }
        return context;
    }

    /**
     * For example, -3 gives 0, 20 gives 15 and 7 stays 7.
     */
    private int clampPower(int power) {
        if (power < 0) {
            return 0;
        }
        return Math.min(power, 15);
    }

    /**
     * Prefers the running server's level for Shell's dimension. Without a server, a dimension or a
     * matching level, it falls back to the level Shell holds, which may be null.
     */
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
     * On the server thread the work runs inline, because submitting it and joining from that same
     * thread would wait on itself. From other threads it is queued on the server, and join blocks
     * until it finishes, rethrowing a failure wrapped in CompletionException. Non-server levels
     * run on the caller's thread.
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

    /**
     * A snapshot taken once per API call and passed to the work lambdas.
     */
    private record ContextData(Level level, BlockPos computerPos, BlockState computerState) {
    }
}
