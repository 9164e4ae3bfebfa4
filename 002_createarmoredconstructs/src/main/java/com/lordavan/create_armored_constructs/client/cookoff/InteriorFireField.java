/*
 * Holds one interior-fire payload with its arrival tick and a random generator seeded from the
 * payload. It maps local points to world positions and velocities through the parent sub-level
 * while that body is live, and otherwise passes the local values through.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.lordavan.create_armored_constructs.network.CookoffInteriorPayload;

import java.util.SplittableRandom;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

final class InteriorFireField {
    CookoffInteriorPayload data;
    long received;
    long transformTick = Long.MIN_VALUE;
    Object body;
    final SplittableRandom random;
    int rotation;
    /**
     * Seeding from data.seed() means every field built from the same payload draws the same
     * sequence.
     */
    InteriorFireField(CookoffInteriorPayload data, long now) { this.data = data; received = now; random = new SplittableRandom(data.seed()); }
    Object body(ClientLevel level) {
        // The body is looked up at most once per game tick. A body that is not live is stored as
        // null, so world returns the local point unchanged.
        if (transformTick != level.getGameTime()) {
            body = SableBridge.findSubLevel(level, data.parent());
            if (!SableDebrisCompat.live(body)) body = null;
            transformTick = level.getGameTime();
        }
        return body;
    }
    Vec3 world(ClientLevel level, Vec3 local) { var body = body(level); return body == null ? local : SableBridge.localToWorldRender(body, local, 1.0f); }
    Vec3 velocity(ClientLevel level, Vec3 local) {
        // Both branches scale by 0.05, so for example a speed of 20 becomes 1.
        var body = body(level); return body == null ? data.parentVelocity().scale(0.05)
            : SableDebrisCompat.velocityAt(level, body, local).scale(0.05);
    }
}
