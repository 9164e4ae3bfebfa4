// Stand-in for Bits'n'Tracks' KineticBlockEntityPhysicsAccess duck interface (not the real class).
package dev.qwxon.bitsntracks.access;

public interface KineticBlockEntityPhysicsAccess {
    boolean bnt$isPhysicsEnabled();

    void bnt$setPhysicsEnabled(boolean enabled);

    /** Returns whether a force application was queued, and clears the queue flag. */
    boolean bnt$consumeQueuedForForceApplication();

    void bnt$setPhysicalSpeed(float speed);

    void bnt$setAlignmentOffsetX(float offset);

    void bnt$setAlignmentOffsetY(float offset);

    void bnt$setAlignmentOffsetZ(float offset);
}
