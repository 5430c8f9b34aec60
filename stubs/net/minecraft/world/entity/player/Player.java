// Minecraft stand-in: only the members called here.
package net.minecraft.world.entity.player;

import net.minecraft.core.Direction;

public class Player {
    private final Direction facing;

    public Player(Direction facing) {
        this.facing = facing;
    }

    public Direction getDirection() {
        return facing;
    }
}
