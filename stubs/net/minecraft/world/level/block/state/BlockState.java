// Minecraft stand-in: only the members called here.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class BlockState {
    private final Block block;
    private final Map<DirectionProperty, Direction> values;

    BlockState(Block block, Map<DirectionProperty, Direction> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean hasProperty(DirectionProperty property) {
        return values.containsKey(property);
    }

    /**
     * A property that the state lacks gives null here, unlike Minecraft, which throws.
     */
    public Direction getValue(DirectionProperty property) {
        return values.get(property);
    }

    /**
     * An unknown property is added instead of throwing, as Minecraft does.
     */
    public BlockState setValue(DirectionProperty property, Direction value) {
        Map<DirectionProperty, Direction> next = new HashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getDirectSignal(this, level, pos, direction);
    }
}
