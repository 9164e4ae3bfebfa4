// Stand-in for Minecraft's FeatureFlagSet (not the real class): a bit set of feature flags.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet(0L);
    private final long mask;

    private FeatureFlagSet(long mask) {
        this.mask = mask;
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }

    /**
     * No universe check is made here; Minecraft's FeatureFlagSet throws when the flags come from
     * different universes.
     */
    public static FeatureFlagSet of(FeatureFlag flag, FeatureFlag... more) {
        long mask = 1L << flag.bit;
        for (FeatureFlag f : more) mask |= 1L << f.bit;
        return new FeatureFlagSet(mask);
    }

    public boolean isEmpty() {
        return mask == 0L;
    }

    public boolean contains(FeatureFlag flag) {
        return (mask & (1L << flag.bit)) != 0L;
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return (mask & ~other.mask) == 0L;
    }

    public FeatureFlagSet join(FeatureFlagSet other) {
        return new FeatureFlagSet(mask | other.mask);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof FeatureFlagSet other && other.mask == mask;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mask);
    }
}
