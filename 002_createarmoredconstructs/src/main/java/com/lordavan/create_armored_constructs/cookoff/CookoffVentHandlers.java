/*
 * Decides whether a block state acts as a vent and whether it is open, and opens it on the server.
 * A block with a registered Handler is handed over to it entirely. Otherwise a boolean block-state
 * property named "open" is looked up once per block and cached. Doors are opened through
 * DoorBlock.setOpen, and other blocks get the property set directly. Both maps are static and
 * unsynchronised, so every level shares them.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class CookoffVentHandlers {
    private CookoffVentHandlers() {}

    /**
     * Lets a block type replace the default open-property logic for both the open check and the
     * act of opening.
     */
    public interface Handler {
        boolean isOpen(BlockState state);
        boolean open(ServerLevel level, BlockPos pos, BlockState state);
    }

    /**
     * Identity maps key on Block instances, which are singletons in the registry.
     */
    private static final Map<Block, Handler> HANDLERS = new IdentityHashMap<>();
    /**
     * Caches, per block, whether it has an "open" boolean property. Optional.empty is cached as
     * well, so a block without the property is never rescanned. The cache assumes that every state
     * of a block has the same properties.
     */
    private static final Map<Block, Optional<BooleanProperty>> OPEN = new IdentityHashMap<>();

    /**
     * Registering replaces any earlier handler for the same block; a null handler throws at once.
     */
    public static void register(Block block, Handler handler) {
        HANDLERS.put(block, Objects.requireNonNull(handler));
    }

    public static void unregister(Block block) {
        HANDLERS.remove(block);
    }

    private static Optional<BooleanProperty> property(BlockState state) {
        return OPEN.computeIfAbsent(state.getBlock(), block -> state.getProperties().stream()
                .filter(p -> p instanceof BooleanProperty && p.getName().equals("open"))
                .map(p -> (BooleanProperty) p).findFirst());
    }

    public static boolean isVent(BlockState state) {
        // Doors, trapdoors and OPENABLE-tagged blocks count as vents even without a handler or
        // property, so canOpen is the narrower test.
        return state.getBlock() instanceof DoorBlock || state.getBlock() instanceof TrapDoorBlock
                || state.is(CookoffTags.OPENABLE) || HANDLERS.containsKey(state.getBlock()) || property(state).isPresent();
    }

    public static boolean canOpen(BlockState state) {
        return HANDLERS.containsKey(state.getBlock()) || property(state).isPresent();
    }

    public static boolean isOpen(BlockState state) {
        if (!isVent(state)) return false;
        Handler handler = HANDLERS.get(state.getBlock());
        if (handler != null) return handler.isOpen(state);
        // Without a handler, reads the cached property; a vent with no such property reports
        // closed.
        return property(state).map(state::getValue).orElse(false);
    }

    public static boolean open(ServerLevel level, BlockPos pos, BlockState state) {
        Handler handler = HANDLERS.get(state.getBlock());
        // A handler decides both the change and the reported result.
        if (handler != null) return handler.open(level, pos, state);
        Optional<BooleanProperty> property = property(state);
        if (property.isEmpty()) return false;
        // Doors go through setOpen with a null entity; every other block has its property set with
        // full update flags.
        if (state.getBlock() instanceof DoorBlock) ((DoorBlock) state.getBlock()).setOpen(null, level, state, pos, true);
        else level.setBlock(pos, state.setValue(property.get(), true), Block.UPDATE_ALL);
        // The result comes from re-reading the world, so it is true only if the block now at pos
        // reports open.
        return isOpen(level.getBlockState(pos));
    }
}
