// Stand-in for Catnip's CachedBuffers (not the real class): one buffer per partial model and state.
package net.createmod.catnip.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.data.Pair;
import net.minecraft.world.level.block.state.BlockState;

public class CachedBuffers {
    private static final Map<Pair<PartialModel, BlockState>, SuperByteBuffer> PARTIALS = new ConcurrentHashMap<>();

    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
        return PARTIALS.computeIfAbsent(Pair.of(partial, referenceState), p -> new SuperByteBuffer(partial, referenceState));
    }

    public static void invalidateAll() {
        PARTIALS.clear();
    }
}
