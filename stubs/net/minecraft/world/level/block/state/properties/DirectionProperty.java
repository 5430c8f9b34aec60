// Minecraft stand-in: only the members called here.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty {
    private final List<Direction> values;

    private DirectionProperty(List<Direction> values) {
        this.values = values;
    }

    public static DirectionProperty create(String name, Direction... values) {
        // The name is dropped, unlike Minecraft, where it names the property.
        return new DirectionProperty(List.of(values));
    }

    public List<Direction> getPossibleValues() {
        return values;
    }
}
