/*
 * Per-body bookkeeping of chunk-section keys: which sections hold blocks, which are currently in
 * the physics pipeline, and which still need a rebuild. WeldingCollisionPolicy keeps one instance
 * per body and reads and changes its fields directly.
 */
package com.lordavan.create_armored_constructs.welding;

import java.util.HashSet;
import java.util.Set;

public final class ColliderSectionIndex {

    final Set<Long> occupied = new HashSet<>();

    final Set<Long> uploaded = new HashSet<>();

    /**
     * Keys whose collider must be rebuilt on the next refresh; refreshPhysicsCollision empties it
     * once it has acted.
     */
    final Set<Long> dirty = new HashSet<>();
    boolean initialized;
    boolean enabled;

    public void section(final long key, final boolean occupiedNow, final boolean registered) {
        if (occupiedNow) {
            occupied.add(key);
        } else {
            occupied.remove(key);
        }
        if (registered) {
            uploaded.add(key);
        } else {
            dirty.add(key);
        }
    }

    public void changed(final long key, final boolean occupiedNow, final boolean registered) {
        section(key, occupiedNow, registered);
        if (!registered) {
            dirty.add(key);
        }
    }

    public void removed(final long key) {
        uploaded.remove(key);
    }

    /**
     * True only after a first refresh, with the same collision flag and nothing dirty, so the
     * refresh can be skipped.
     */
    public boolean unchanged(final boolean enabledNow) {
        return initialized && enabled == enabledNow && dirty.isEmpty();
    }

    public Set<Long> uploadedSections() {
        return Set.copyOf(uploaded);
    }

    public Set<Long> occupiedSections() {
        return Set.copyOf(occupied);
    }
}
