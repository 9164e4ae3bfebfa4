// Stand-in for Bits'n'Tracks' BntSuspension (not the real class): the bogie partnered with a wheel, if one is recorded.
package dev.qwxon.bitsntracks.content.suspension;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public final class BntSuspension {
    private static final Map<BlockPos, BlockPos> PARTNERS = new ConcurrentHashMap<>();

    private BntSuspension() {
    }

    public static void link(BlockPos wheel, BlockPos bogie) {
        PARTNERS.put(wheel.immutable(), bogie.immutable());
    }

    @Nullable
    public static KineticBlockEntity partner(Level level, BlockPos pos, BlockEntity wheel) {
        BlockPos partner = PARTNERS.get(pos.immutable());
        return partner != null && level.getBlockEntity(partner) instanceof KineticBlockEntity kinetic ? kinetic : null;
    }
}
