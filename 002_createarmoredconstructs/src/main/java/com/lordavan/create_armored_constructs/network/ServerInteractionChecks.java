/*
 * Gives packet handlers one server-side test of whether a player may configure the block at a
 * position, within a squared reach limit.
 */
package com.lordavan.create_armored_constructs.network;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Server-side validation shared by world-management packets. Never trust screen state alone. */
public final class ServerInteractionChecks {
    private ServerInteractionChecks() {}

    public static boolean canConfigure(ServerPlayer player, BlockPos pos, double maximumDistanceSquared) {
        ServerLevel level = player.serverLevel();
        // The cheap permission and loading checks run first. The distance is then measured to the
        // block centre after SableBridge.projectOutOfSubLevel maps it, so a limit of 64.0 means 8
        // blocks.
        if (player.isSpectator() || !player.mayBuild() || !level.isLoaded(pos) || !level.mayInteract(player, pos)) return false;
        Vec3 subLevelSafeTarget = SableBridge.projectOutOfSubLevel(level, pos.getCenter());
        return player.distanceToSqr(subLevelSafeTarget) <= maximumDistanceSquared;
    }
}
