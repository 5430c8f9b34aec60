// Minecraft stand-in: only the members called here.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockPos clickedPos;

    public BlockPlaceContext(Level level, Player player, BlockPos clickedPos) {
        this.level = level;
        this.player = player;
        this.clickedPos = clickedPos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    /**
     * A null player throws here, unlike Minecraft, which gives NORTH.
     */
    public Direction getHorizontalDirection() {
        return player.getDirection();
    }
}
