/*
 * Stores six side powers in an array indexed by Direction ordinal. Every change marks the entity
 * changed and notifies neighbouring blocks so they read the new signal through
 * ComputerBlock.getSignal. Values are stored exactly as given.
 */
package org.tnt.jscomputer.block;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.tnt.jscomputer.JsComputerMod;

/** The redstone power, 0..15, that the computer gives on each of its six sides. */
public class ComputerBlockEntity extends BlockEntity {
    private final int[] outputs = new int[Direction.values().length];

    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        super(JsComputerMod.COMPUTER_BLOCK_ENTITY.get(), pos, state);
    }

    /** Returns the power now on that side. */
    public int setOutput(Direction side, int power) {
        outputs[side.ordinal()] = power;
        outputsChanged();
        return power;
    }

    public void setAllOutputs(int power) {
        Arrays.fill(outputs, power);
        outputsChanged();
    }

    public int getOutput(Direction side) {
        return outputs[side.ordinal()];
    }

    public void clearOutputs() {
        setAllOutputs(0);
    }

    /**
     * Before the entity is in a level, getLevel is null and only the changed mark is set.
     */
    private void outputsChanged() {
        setChanged();
        if (getLevel() != null) {
            // Notifies the neighbours so that redstone next to the computer reads the new output.
            getLevel().updateNeighborsAt(getBlockPos(), getBlockState().getBlock());
        }
    }
}
