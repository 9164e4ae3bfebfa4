/*
 * Sends the server's resolved dynamic protection data to clients as a
 * DynamicProtectionTierSyncPayload. A datapack sync reaches either the one player named by the
 * event or every listed player. rebuildAndBroadcast first re-resolves the profiles and then sends
 * to everyone online. Each send takes a fresh snapshot, so the tiers, JSON and max level in one
 * payload always come from the same snapshot.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import com.lordavan.create_armored_constructs.dynamicprotection.network.DynamicProtectionTierSyncPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class DynamicProtectionTierSyncEvents {
    private DynamicProtectionTierSyncEvents() {
    }

    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means the sync is for that player alone, so the early return keeps
        // everyone else from getting a duplicate send.
        if (event.getPlayer() instanceof ServerPlayer player) {
            sendTo(player);
            return;
        }

        for (ServerPlayer player : event.getPlayerList().getPlayers()) {
            sendTo(player);
        }
    }

    public static void rebuildAndBroadcast() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // The rebuild and the sends run as one task on the server thread, and the rebuild runs
        // first so the snapshot read in sendTo already holds the new profiles.
        server.execute(() -> {
            DynamicProtectionData.rebuildResolvedProfiles();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                sendTo(player);
            }
        });
    }

    private static void sendTo(ServerPlayer player) {
        DynamicProtectionData.Snapshot snapshot = DynamicProtectionData.snapshot();
        Map<ResourceLocation, DynamicProtectionTier> tiers = new HashMap<>();
        // Only each resolved rating's tier is sent; Map.copyOf gives the payload an unmodifiable
        // map.
        snapshot.ratings().forEach((id, resolved) -> tiers.put(id, resolved.tier()));
        PacketDistributor.sendToPlayer(
                player,
                new DynamicProtectionTierSyncPayload(Map.copyOf(tiers), snapshot.json(), snapshot.maxLevel())
        );
    }
}
