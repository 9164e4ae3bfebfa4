/*
 * Returns the positions linked to start as reported by BitsTracksCookoffCompat, with duplicates
 * removed in first-seen order, as an unmodifiable list.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.cookoff.compat.BitsTracksCookoffCompat;

import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class MobilityComponentResolver {
    private MobilityComponentResolver() { }

    public static List<BlockPos> linked(ServerLevel level, BlockPos start) {
        LinkedHashSet<BlockPos> links = new LinkedHashSet<>(BitsTracksCookoffCompat.linked(level, start));
        return List.copyOf(links);
    }
}
