// Minecraft stand-in: only the members called here.
// Keeps block states and block entities by position; a chunk is loaded once a block was set in it.
package net.minecraft.world.level;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final Set<BlockPos> loadedChunks = ConcurrentHashMap.newKeySet();

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return loadedChunks.contains(chunkOf(pos));
    }

    /**
     * Flags are ignored and the result is always true, while Minecraft returns false when the
     * state is unchanged or the position is outside the world.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        states.put(pos, state);
        loadedChunks.add(chunkOf(pos));
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        return true;
    }

    /**
     * Does nothing here, while Minecraft notifies the six neighbours of the change.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    private static BlockPos chunkOf(BlockPos pos) {
        return new BlockPos(pos.getX() >> 4, 0, pos.getZ() >> 4);
    }
}
