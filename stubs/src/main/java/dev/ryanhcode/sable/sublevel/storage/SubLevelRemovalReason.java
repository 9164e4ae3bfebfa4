// Stand-in for Sable's SubLevelRemovalReason (not the real class).
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    REMOVED,
    UNLOADED
}
