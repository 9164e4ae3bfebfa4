// Stand-in for Bits'n'Tracks' HiddenCogwheelCompat (not the real class): hidden (wheel-mounted) cogwheel states and their visible forms.
package dev.qwxon.bitsntracks.content;

import dev.qwxon.bitsntracks.access.KineticBlockEntityPhysicsAccess;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class HiddenCogwheelCompat {
    private static final Map<Block, Block> HIDDEN_TO_VISIBLE = new ConcurrentHashMap<>();

    private HiddenCogwheelCompat() {
    }

    public static void registerHidden(Block hidden, Block visible) {
        HIDDEN_TO_VISIBLE.put(hidden, visible);
    }

    public static boolean isHiddenCogwheel(BlockState state) {
        return state != null && HIDDEN_TO_VISIBLE.containsKey(state.getBlock());
    }

    /** The visible cogwheel's default state for a hidden one, or null. */
    @Nullable
    public static BlockState toVisibleCogwheelState(BlockState hidden, @Nullable BlockEntity blockEntity) {
        Block visible = hidden == null ? null : HIDDEN_TO_VISIBLE.get(hidden.getBlock());
        return visible == null ? null : visible.defaultBlockState();
    }

    public static void replaceBlockForPhysicsSwap(Level level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 2 | 16 | 64);
    }

    public static void restoreBlockEntity(Level level, BlockPos pos, CompoundTag data, boolean physicsEnabled) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return;
        be.loadWithComponents(data, level.registryAccess());
        if (be instanceof KineticBlockEntityPhysicsAccess access) access.bnt$setPhysicsEnabled(physicsEnabled);
        be.setChanged();
    }
}
