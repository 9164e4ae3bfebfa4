/*
 * Adds smoke trails behind moving debris bodies. `accept` stores one trail per body with an expiry
 * tick. The emitter calls `emit`, which turns trails into smoke particles added to the caller's
 * list, limited by two budgets. State belongs to one client level: a level change clears it, and
 * `clear` can also be called from outside.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.lordavan.create_armored_constructs.network.CookoffDebrisPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public final class CookoffDebrisTrails {
    /**
     * `until` is the game tick at which the trail expires: the arrival tick plus the payload's
     * tick count.
     */
    private record Trail(CookoffDebrisPayload data, long until) {}
    private static final Map<UUID, Trail> trails = new LinkedHashMap<>();
    private static ClientLevel owner; private static int rotation;
    private CookoffDebrisTrails() {}
    public static void clear() { trails.clear(); owner = null; rotation = 0; }
    /**
     * A repeat payload for the same body replaces the trail and restarts its expiry; new bodies
     * are refused once 64 trails exist.
     */
    public static void accept(CookoffDebrisPayload p) { ClientLevel level = Minecraft.getInstance().level; if (level == null) return; if (owner != level) { clear(); owner = level; } if (trails.size() < 64 || trails.containsKey(p.body())) trails.put(p.body(), new Trail(p, level.getGameTime() + p.ticks())); }
    static int emit(ClientLevel level, List<CookoffFlameParticle> output, int spawnBudget, int liveBudget) {
        // Runs only on even game ticks, and returns 0 early when the level changed, smoke is off
        // or no trails remain; the start index rotates so trails past the budget get their turn on
        // later calls.
        if (owner != level) { clear(); return 0; } trails.values().removeIf(t -> level.getGameTime() >= t.until); var c = ArconConfigs.client().ammoCookoff; if (!c.smokeParticles.get() || trails.isEmpty() || level.getGameTime() % 2 != 0) return 0; ArrayList<Trail> list = new ArrayList<>(trails.values()); int count = 0; rotation = (rotation + 1) % list.size();
        // Trails are skipped when the body can't be found, when it is beyond the visual distance,
        // or when its scaled velocity is below about 0.03 (squared length under 1.0E-3). Particles
        // drift up by 0.04 plus 12% of the body's velocity, and adding the game time to the seed
        // varies each puff.
        for (int n = 0; n < list.size() && count < spawnBudget && count < liveBudget; n++) { Trail t = list.get((rotation + n) % list.size()); Object body = SableBridge.findSubLevel(level, t.data.body()); if (body == null) continue; Vec3 position = SableBridge.localToWorldRender(body, t.data.localOrigin(), 1); if (position.distanceToSqr(Minecraft.getInstance().player.position()) > c.cookoffVisualDistance.get() * c.cookoffVisualDistance.get()) continue; Vec3 velocity = SableDebrisCompat.velocityAt(level, body, t.data.localOrigin()).scale(0.05); if (velocity.lengthSqr() < 1.0E-3) continue; CookoffSmokeParticle p = new CookoffSmokeParticle(position, new Vec3(0, 0.04, 0).add(velocity.scale(0.12)), Vec3.ZERO, t.data.body(), t.data.seed() + level.getGameTime(), 45, 1, 0.7F, 0); p.incident = t.data.incident(); p.trailSmoke = true; p.debrisSmoke = true; p.profile = CookoffParticleProfiles.get("trail_smoke"); output.add(p); count++; }
        // The count lets the caller subtract these spawns from its own budgets.
        return count; }
}
