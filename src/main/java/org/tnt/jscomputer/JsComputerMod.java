/*
 * Registers the computer block, its item and its block entity type under the mod id "jscomputer".
 * It uses deferred registers that the constructor attaches to the mod event bus it is given. The
 * item and entity type suppliers read COMPUTER_BLOCK.get(), so the block must already be
 * registered when they run. The constructor also hooks ComputerData.saveAll to server shutdown.
 */
package org.tnt.jscomputer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.brinevel.ComputerData;
import org.tnt.jscomputer.block.ComputerBlock;
import org.tnt.jscomputer.block.ComputerBlockEntity;

@Mod(JsComputerMod.MOD_ID)
public class JsComputerMod {
    public static final String MOD_ID = "jscomputer";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * Filled only once BLOCKS has been attached to a bus and registration has run; calling get()
     * earlier fails.
     */
    public static final DeferredHolder<Block, ComputerBlock> COMPUTER_BLOCK =
        BLOCKS.register("computer", () -> new ComputerBlock(Block.Properties.of()));
    public static final DeferredHolder<Item, BlockItem> COMPUTER_ITEM =
        ITEMS.register("computer", () -> new BlockItem(COMPUTER_BLOCK.get(), new Item.Properties()));
    /**
     * The block entity type is valid only for the computer block, which is the block that creates
     * ComputerBlockEntity in newBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComputerBlockEntity>> COMPUTER_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("computer", () -> new BlockEntityType<>(ComputerBlockEntity::new, COMPUTER_BLOCK.get()));

    /**
     * Each register call hooks a deferred register into registration on this bus; skipping one
     * leaves its holders unfilled.
     */
    public JsComputerMod(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        // The listener goes on the global NeoForge bus rather than the mod bus, and saves every
        // computer's data when the server stops, including data that was never saved explicitly.
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> ComputerData.saveAll());
    }
}
