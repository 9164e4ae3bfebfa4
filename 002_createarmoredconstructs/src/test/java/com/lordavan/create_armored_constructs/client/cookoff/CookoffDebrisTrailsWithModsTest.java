/*
 * The client's cook-off effects in the second test JVM where Sable is marked loaded (region
 * x 9200.., z 200..): a debris body launched for an incident tells the client, which finds the
 * body in its level and trails smoke behind it while it flies and none once it rests; a blast
 * raises ground dust.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;
import com.lordavan.create_armored_constructs.cookoff.structural.DetachmentPlan;
import com.lordavan.create_armored_constructs.network.CookoffBlastPayload;
import com.lordavan.create_armored_constructs.network.CookoffDebrisPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CookoffDebrisTrailsWithModsTest {
    private static StandInLauncher.Handle host;

    @BeforeAll
    static void boot() {
        // The property defaults to an empty string when unset, so a missing property skips the
        // class rather than throwing.
        Assumptions.assumeTrue(System.getProperty("arcon.test.loadedMods", "").contains("sable"));
        host = ArconTestHost.boot();
    }

    /**
     * Counts the live smoke particles that trail debris for one incident. It gives 0 when the
     * cook-off queue does not exist yet.
     */
    private static long trailSmoke(UUID incident) {
        var queue = Minecraft.getInstance().particleEngine.getParticles().get(CookoffParticleRenderType.INSTANCE);
        return queue == null ? 0 : queue.stream().filter(p -> p instanceof CookoffSmokeParticle s && s.debrisSmoke
                && incident.equals(s.incident) && p.isAlive()).count();
    }

    @Test
    void flyingDebrisTrailsSmoke() {
        ServerLevel level = host.level();
        ServerSubLevelContainer sable = SubLevelContainer.getContainer(level);
        Vec3 home = host.localPlayer().position();
        // Two iron blocks side by side, a and a.east(), form the cluster that becomes the debris
        // body.
        BlockPos a = new BlockPos(9200, 100, 200);
        BlockState iron = Blocks.IRON_BLOCK.defaultBlockState();
        level.setBlock(a, iron, Block.UPDATE_ALL);
        level.setBlock(a.east(), iron, Block.UPDATE_ALL);
        UUID incident = UUID.randomUUID();
        // Only payloads sent after this mark are searched, so an earlier incident's debris payload
        // cannot be picked up.
        int sent = PacketDistributor.getSent().size();
        ServerSubLevel body = null;
        try {
            // The server player and the client player are both moved near the blocks, so the body
            // is sent to the client and its trail is spawned there.
            host.serverPlayer().teleportTo(9205, 100, 205);
            host.localPlayer().setPos(new Vec3(9205, 100, 205));
            host.tick(1);
            // A cluster of the incident, queued as the detonation queues its debris, is launched upward.
            DebrisLifecycleManager.get(level).enqueue(level, new DetachmentPlan(List.of(new DetachmentPlan.Cluster(null,
                    Map.of(a, iron, a.east(), iron), Vec3.atCenterOf(a), new Vec3(0, 6, 0), Vec3.ZERO, 2.0, 1.0, false)), 2, 2), incident);
            // One tick lets the lifecycle manager launch the queued cluster and send the debris
            // payload.
            host.tick(1);
            // Finds this incident's debris payload and takes the id of its body. orElseThrow fails
            // the test if no such payload was sent.
            UUID id = PacketDistributor.getSent().subList(sent, PacketDistributor.getSent().size()).stream()
                    .filter(s -> s.payload() instanceof CookoffDebrisPayload d && d.incident().equals(incident))
                    .map(s -> ((CookoffDebrisPayload) s.payload()).body()).findFirst().orElseThrow();
            // Kept outside the try so the finally block can remove the body even when an assertion
            // fails.
            body = sable.getSubLevel(id);
            host.tick(8);
            assertTrue(trailSmoke(incident) > 0, "smoke trails behind the flying body");
            // At rest the body trails nothing more.
            var pipeline = sable.physicsSystem().getPipeline();
            // Adds the negated current linear velocity and a zero angular change, which leaves the
            // body with zero linear velocity.
            pipeline.addLinearAndAngularVelocity(body, pipeline.getLinearVelocity(body, new Vector3d()).negate(), new Vector3d());
            // The live count must be the same eight ticks later, so no net new trail particles may
            // appear.
            long before = trailSmoke(incident);
            host.tick(8);
            assertEquals(before, trailSmoke(incident), "no new trail behind a resting body");
        } finally {
            // Skipped when the lookup never ran. Removing the body keeps it out of the other test
            // in the same region.
            if (body != null) sable.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
            host.localPlayer().setPos(home);
            // One tick applies the removal and the player's move before the next test.
            host.tick(1);
        }
    }

    @Test
    void blastRaisesGroundDust() {
        Vec3 home = host.localPlayer().position();
        Vec3 blast = new Vec3(9250.5, 101, 250.5);
        UUID id = UUID.randomUUID();
        try {
            host.localPlayer().setPos(blast.add(6, 0, 0));
            PacketDistributor.sendToPlayer(host.serverPlayer(), new CookoffBlastPayload(id, blast, 4.0f, 6.0f, 16.0f, true));
            // Four ticks, the same delay after which the main client test finds dust.
            host.tick(4);
            var queue = Minecraft.getInstance().particleEngine.getParticles().get(CookoffParticleRenderType.INSTANCE);
            // Dust is matched by incident, so dust from the debris test is not counted.
            assertTrue(queue.stream().anyMatch(p -> p instanceof CookoffFlameParticle f && f.dust && id.equals(f.incident)));
        } finally {
            host.localPlayer().setPos(home);
        }
    }
}
