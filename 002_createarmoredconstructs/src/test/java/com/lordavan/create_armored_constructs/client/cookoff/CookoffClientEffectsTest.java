/*
 * The cook-off client effects, as the server's payloads reach the client in the stand-in host
 * (region x 2200.., z 200..): vent jets and interior fire start flames, smoke and fire loop
 * sounds, a blast adds fireballs and ground dust, all within the particle budgets; and the
 * particle lifetime profiles fall back to the built-in ones when a resource pack breaks them.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.AmmoCookoffPhase;
import com.lordavan.create_armored_constructs.cookoff.CookoffInteriorFire;
import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;
import com.lordavan.create_armored_constructs.network.CookoffBlastPayload;
import com.lordavan.create_armored_constructs.network.CookoffEffectPayload;
import com.lordavan.create_armored_constructs.network.CookoffInteriorPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The two tests share one booted host. The first test moves the client player and lowers the flame
 * cap, and its finally block puts both back, so the second test starts from the configured state.
 */
class CookoffClientEffectsTest {
    /**
     * Set once by boot before any test runs. Server player, client player, ticking and everything
     * else the tests need go through this handle.
     */
    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        host = ArconTestHost.boot();
    }

    /**
     * Gathers the live flame particles of one incident from the cook-off render type's queue. The
     * queue is null until a particle of that type has been added, which gives an empty stream.
     * Matching the incident id keeps particles from other tests or incidents out of the checks.
     */
    private static Stream<CookoffFlameParticle> cookoffParticles(UUID id) {
        var queue = Minecraft.getInstance().particleEngine.getParticles().get(CookoffParticleRenderType.INSTANCE);
        return queue == null ? Stream.empty() : queue.stream().filter(p -> p instanceof CookoffFlameParticle f
                && id.equals(f.incident) && p.isAlive()).map(p -> (CookoffFlameParticle) p);
    }

    @Test
    void payloadsStartFlamesSmokeBlastsAndLoopSoundsWithinBudget() {
        ServerPlayer player = host.serverPlayer();
        Vec3 client = host.localPlayer().position();
        var config = ArconConfigs.client().ammoCookoff;
        // Saved so the finally block can restore the configured cap after the test lowers it to
        // 16.
        int flameCap = config.maximumFlameParticles.get();
        Vec3 vent = new Vec3(2200.5, 102.05, 200.5);
        BlockPos cell = new BlockPos(2200, 101, 200);
        // A fresh random incident, so particle and effect lookups match only this run's payloads.
        UUID id = UUID.randomUUID();
        var sounds = Minecraft.getInstance().getSoundManager();
        try {
            // Puts the client player six blocks east of the vent, so the effects play near the
            // listener.
            host.localPlayer().setPos(vent.add(6, 0, 0));
            // The count of sounds already played marks where this incident's sounds begin, so
            // older sounds are not taken for its loops.
            int played = sounds.getPlayed().size();
            int critical = AmmoCookoffPhase.CRITICAL.ordinal();
            PacketDistributor.sendToPlayer(player, new CookoffEffectPayload(id, 0, vent, new Vec3(0, 1, 0),
                    3.0f, 0.6f, 1.0f, critical, false));
            PacketDistributor.sendToPlayer(player, new CookoffInteriorPayload(id, null, Vec3.atCenterOf(cell), cell,
                    List.of(new CookoffInteriorFire.Anchor(cell, 0.0f, 1.0f, cell, cell)), 1.0f, 1.0f, 4.0f, 6.0f, 2.0f,
                    critical, 7L, Vec3.ZERO, vent, false));
            // Checked with no tick in between, so both payloads are handled during the send. The
            // vent and interior payloads carry the same incident id and make up one visible
            // effect.
            assertEquals(1, CookoffClientManager.visibleEffects().size());
            // Twenty ticks let both payloads spawn flames and smoke and start their loop sounds.
            host.tick(20);
            assertTrue(cookoffParticles(id).anyMatch(p -> !p.smoke), "vent and interior flames");
            assertTrue(cookoffParticles(id).anyMatch(p -> p.smoke), "plume and interior smoke");
            var loops = sounds.getPlayed().subList(played, sounds.getPlayed().size());
            // Loops are recognised by comparing each played sound's location with the registered
            // sound's location.
            assertTrue(loops.stream().anyMatch(s -> s.getLocation().equals(CookoffRegistries.INTENSE.get().getLocation())), "fire loop");
            assertTrue(loops.stream().anyMatch(s -> s.getLocation().equals(CookoffRegistries.VENT.get().getLocation())), "vent loop");
            PacketDistributor.sendToPlayer(player, new CookoffBlastPayload(id, vent, 4.0f, 6.0f, 16.0f, true));
            // Fireballs are looked for after one tick, and dust after three more, four ticks after
            // the blast in all.
            host.tick(1);
            assertTrue(cookoffParticles(id).anyMatch(p -> p.fireball), "the blast throws fireballs");
            host.tick(3);
            assertTrue(cookoffParticles(id).anyMatch(p -> p.dust), "and raises ground dust");
            // A smaller live flame budget is kept from the next tick on.
            assertTrue(cookoffParticles(id).filter(p -> !p.smoke).count() > 16);
            // More than 16 flames were alive just before this, so keeping at most 16 proves live
            // particles are trimmed, not merely that new spawns stop. raw().set changes the live
            // config value directly.
            config.maximumFlameParticles.raw().set(16);
            // Checked on each of ten ticks, so a refill that goes over the cap on any tick fails
            // the test.
            for (int n = 0; n < 10; n++) {
                host.tick(1);
                assertTrue(cookoffParticles(id).filter(p -> !p.smoke).count() <= 16, "flame budget");
            }
            // A stop: the last flag is true and the strength values are zero. The effect must be
            // gone right after the send, with no tick.
            PacketDistributor.sendToPlayer(player, new CookoffEffectPayload(id, 0, vent, new Vec3(0, 1, 0),
                    0f, 0f, 0f, critical, true));
            assertTrue(CookoffClientManager.visibleEffects().isEmpty(), "a stop ends the effect");
            // The fire loops, ticked by the sound manager, fade out and stop.
            host.tick(20);
            // Each loop recorded earlier must have stopped playing in the sound manager.
            assertTrue(loops.stream().noneMatch(sounds::isActive), "the loops stop");
        } finally {
            // Runs even when an assertion fails, so a lowered cap or moved player never reaches
            // the next test.
            config.maximumFlameParticles.raw().set(flameCap);
            host.localPlayer().setPos(client);
        }
    }

    @Test
    void particleProfilesFallBackToTheBuiltInOnesWhenBroken() throws Exception {
        // The shipped profile text, read from the mod's classpath resources, is the base that each
        // broken variant is built from.
        String shipped;
        try (var in = CookoffParticleProfiles.class.getResourceAsStream("/assets/arcon/cookoff/particle_profiles.json")) {
            shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The shipped vent_flame duration of 14 is the baseline every fallback below is compared
        // against.
        assertEquals(14, CookoffParticleProfiles.get("vent_flame").duration(), "loaded from the mod's resources");
        try {
            // replaceFirst changes only the first "duration": 14 written with exactly one space.
            // The assertion that follows expects that match to be vent_flame's.
            CookoffParticleProfiles.reload(assets(shipped.replaceFirst("\"duration\": 14", "\"duration\": 99")));
            assertEquals(99, CookoffParticleProfiles.get("vent_flame").duration(), "a resource pack's profiles apply");
            // Six flame frames do not match the seven-frame atlas: the built-in profiles come back.
            CookoffParticleProfiles.reload(assets(shipped.replaceFirst("\"duration\": 14", "\"duration\": 99")
                    .replaceFirst("2,\\s*2,\\s*2,\\s*2,\\s*2,\\s*2,\\s*2", "2, 2, 2, 2, 2, 2")));
            // A valid duration of 99 sits in the same file as the six-frame list, yet the duration
            // is 14 again. The whole file is dropped, not just the bad entry.
            assertEquals(14, CookoffParticleProfiles.get("vent_flame").duration());
            // A file holding only an unsupported version must also give back the built-in 14.
            CookoffParticleProfiles.reload(assets("{\"version\": 2}"));
            assertEquals(14, CookoffParticleProfiles.get("vent_flame").duration(), "an unknown version falls back too");
        } finally {
            // Reloads from the classpath client resources, so later tests see the shipped profiles
            // whatever the assertions did.
            CookoffParticleProfiles.reload(ClasspathResourceManager.clientResources());
        }
    }

    /** Client resources holding only the cook-off particle profiles file with the given text. */
    private static ResourceManager assets(String profiles) {
        // Each call to the supplier opens a new stream over the same bytes, so the profile text
        // can be read more than once.
        Resource file = new Resource(() -> "test", () -> new ByteArrayInputStream(profiles.getBytes(StandardCharsets.UTF_8)));
        // Answers only for CookoffParticleProfiles.FILE. The stack is built from getResource, so
        // it holds that one file or nothing, and every listing is empty.
        return new ResourceManager() {
            @Override public Set<String> getNamespaces() { return Set.of("arcon"); }
            @Override public Optional<Resource> getResource(ResourceLocation id) {
                return CookoffParticleProfiles.FILE.equals(id) ? Optional.of(file) : Optional.empty();
            }
            @Override public List<Resource> getResourceStack(ResourceLocation id) { return getResource(id).stream().toList(); }
            @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
            @Override public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
            @Override public Stream<PackResources> listPacks() { return Stream.empty(); }
        };
    }
}
