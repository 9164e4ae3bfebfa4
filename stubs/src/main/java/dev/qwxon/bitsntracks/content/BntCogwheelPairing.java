// Stand-in for Bits'n'Tracks' BntCogwheelPairing (not the real class): pairable cogwheel blocks and their recorded partners.
package dev.qwxon.bitsntracks.content;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class BntCogwheelPairing {
    private static final Set<Block> PAIRABLE = ConcurrentHashMap.newKeySet();
    private static final Map<BlockPos, BlockPos> PARTNERS = new ConcurrentHashMap<>();

    private BntCogwheelPairing() {
    }

    public static boolean supports(BlockState state) {
        return state != null && PAIRABLE.contains(state.getBlock());
    }

    @Nullable
    public static BlockPos partnerPos(BlockGetter level, BlockPos pos) {
        return PARTNERS.get(pos.immutable());
    }

    public static void registerPairable(Block block) {
        PAIRABLE.add(block);
    }

    /** Records a pair both ways. */
    public static void pair(BlockPos a, BlockPos b) {
        PARTNERS.put(a.immutable(), b.immutable());
        PARTNERS.put(b.immutable(), a.immutable());
    }
}
