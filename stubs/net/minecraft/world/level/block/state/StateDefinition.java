// Minecraft stand-in: only the members called here.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class StateDefinition {
    public static class Builder<O, S> {
        private final Map<DirectionProperty, Direction> defaults = new HashMap<>();

        public Builder<O, S> add(DirectionProperty... properties) {
            for (DirectionProperty property : properties) {
                defaults.put(property, property.getPossibleValues().get(0));
            }
            return this;
        }

        public BlockState defaultState(Block block) {
            // Builds only the default state, while Minecraft builds one state for each combination
            // of values.
            return new BlockState(block, defaults);
        }
    }
}
