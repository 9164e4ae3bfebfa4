/*
 * Holds one staged rotation from 0 to 3 per player UUID on the server. SetRotationPayload writes
 * it and other code reads it through get. Game events remove an entry on logout and clear all
 * entries when the server stops.
 */
package com.lordavan.create_armored_constructs.network;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Server-side staging area for each player's pending rotation, set through
 * {@link SetRotationPayload}. Entries are dropped on logout and on server stop.
 */
@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME)
public final class PendingRotations {
    private PendingRotations() {}

    private static final ConcurrentMap<UUID, Integer> MAP = new ConcurrentHashMap<>();

    /** Staged rotation for {@code player}, or 0 if none staged. */
    public static int get(UUID player) {
        Integer v = MAP.get(player);
        // A player with nothing staged reads as 0. The floorMod keeps results in 0..3 on the read
        // side as well.
        return v == null ? 0 : Math.floorMod(v, 4);
    }

    public static void set(UUID player, int rotation) {
        // The value is normalized before it is stored, so -1 becomes 3 and 6 becomes 2.
        MAP.put(player, Math.floorMod(rotation, 4));
    }

    public static void clear(UUID player) {
        MAP.remove(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        MAP.clear();
    }
}
