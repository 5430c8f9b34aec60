/*
 * A computer block that faces one of four horizontal directions and carries a ComputerBlockEntity.
 * A right-click without an item makes it the computer open in Shell. It gives redstone power from
 * the per-side outputs stored in its block entity.
 */
package org.tnt.jscomputer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.brinevel.Shell;

public class ComputerBlock extends Block implements EntityBlock {
    /**
     * Only the four horizontal directions are allowed, so up and down can never be a facing.
     */
    public static final DirectionProperty FACING = DirectionProperty.create(
        "facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    public ComputerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The front faces the placing player. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking south gives a computer whose front faces north.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComputerBlockEntity(pos, state);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Each right-click opens this computer again, with a fresh script engine and the data
        // chosen by dimension and position.
        Shell.open(level, pos);
        return InteractionResult.SUCCESS;
    }

    /** The direction points from the asking neighbour toward this block, so the side is its opposite. */
    @Override
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Gives 0 when the block entity is missing or of another type. A neighbour to the east
        // asks with WEST, whose opposite is EAST, so it receives this computer's east output.
        if (level.getBlockEntity(pos) instanceof ComputerBlockEntity computer) {
            return computer.getOutput(direction.getOpposite());
        }
        return 0;
    }
}
