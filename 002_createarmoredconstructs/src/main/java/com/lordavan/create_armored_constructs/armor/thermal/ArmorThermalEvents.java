/*
 * Connects the thermal armor code to server and Sable events. Each server tick drives
 * ContraptionThermalScheduler, and chunk loads and unloads feed ArmorThermalSystem. A data reload
 * invalidates the source tag cache and rescans sources in every level. Level unload and server
 * stop clear per-level state in ArmorThermalSystem, ExternalThermalSources and the scheduler (level
 * unload also drops the level's welding collision records). Each
 * Sable container gets an observer that keeps thermal ownership, welding and debris tracking in
 * step with bodies as they are added and removed.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;
import com.lordavan.create_armored_constructs.welding.WeldingCollisionPolicy;

import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME)
public final class ArmorThermalEvents {
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        ContraptionThermalScheduler.tick(event.getServer());
    }

    @SubscribeEvent
    public static void tags(TagsUpdatedEvent event) {
        // Only a server data load triggers a rescan; client-side tag syncs are skipped.
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            ThermalSourceTags.invalidate();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                // The rescan is queued through server.execute so it runs on the server thread.
                server.execute(() -> server.getAllLevels().forEach(ArmorThermalSystem::reloadSources));
            }
        }
    }

    @SubscribeEvent
    public static void load(ChunkEvent.Load event) {
        // Only full chunks in server levels are tracked, so chunks still being generated are
        // ignored.
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            ArmorThermalSystem.chunkLoaded(level, chunk);
        }
    }

    @SubscribeEvent
    public static void unload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            ArmorThermalSystem.chunkUnloaded(level, chunk);
        }
    }

    @SubscribeEvent
    public static void unloadLevel(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // The teardown touches per-level state, so a call from another thread is reposted to
            // the server thread and handled there instead.
            if (!level.getServer().isSameThread()) {
                level.getServer().execute(() -> unloadLevel(event));
                return;
            }
            ArmorThermalSystem.unload(level);
            ExternalThermalSources.unload(level);
            ContraptionThermalScheduler.unload(level);
            WeldingCollisionPolicy.clearLevel(level);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Every level is unloaded one at a time before the server-wide stopped hooks run.
        event.getServer().getAllLevels().forEach(level -> {
            ArmorThermalSystem.unload(level);
            ExternalThermalSources.unload(level);
        });
        ArmorThermalSystem.stopped(event.getServer());
        ContraptionThermalScheduler.stopped(event.getServer());
    }

    @SubscribeEvent
    public static void sable(ForgeSableSubLevelContainerReadyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        event.getContainer().addObserver(new SubLevelObserver() {
            @Override
            public void onSubLevelAdded(SubLevel body) {
                // When defer returns true, this pass stops and the work is left to the passed
                // lambda, which calls this method again.
                if (ArmorThermalSystem.defer(level, () -> onSubLevelAdded(body))) {
                    return;
                }
                // A body that was removed before this call ran is not registered.
                if (body.isRemoved()) {
                    return;
                }
                ArmorThermalSystem.ownerReady(level, body);
                DebrisLifecycleManager.get(level).bodyAvailable(level, body.getUniqueId());
            }

            @Override
            public void onSubLevelRemoved(SubLevel body, SubLevelRemovalReason reason) {
                if (ArmorThermalSystem.defer(level, () -> onSubLevelRemoved(body, reason))) {
                    return;
                }
                // Ignore the removal if another body with this id has taken its place.
                var current = SableBridge.findSubLevel(level, body.getUniqueId());
                if (current != null && current != body) {
                    return;
                }
                // Welding and debris tracking forget the body for any removal reason. The owner's
                // thermal records and external sources are dropped only for REMOVED.
                WeldingCollisionPolicy.forgetBody(level, body.getUniqueId());
                DebrisLifecycleManager.get(level).bodyUnavailable(body.getUniqueId());
                if (reason == SubLevelRemovalReason.REMOVED) {
                    ArmorThermalSystem.removeOwner(level, body.getUniqueId());
                    ExternalThermalSources.ownerRemoved(level, body.getUniqueId());
                }
            }
        });
    }
}
