// Stand-in for Minecraft's RandomSource (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util;

/** Random numbers; create(seed) gives a repeatable sequence (a 48-bit linear congruential generator). */
public interface RandomSource {
    static RandomSource create() { return new Seeded(System.nanoTime() ^ Seeded.SEED_UNIQUIFIER.addAndGet(0x5DEECE66DL)); }

    static RandomSource create(final long seed) { return new Seeded(seed); }

    /**
     * Minecraft's createNewThreadSafe and createThreadSafe give a source built for use from
     * several threads. Both here return the same unsynchronized Seeded generator as create().
     */
    static RandomSource createNewThreadSafe() { return create(); }

    static RandomSource createThreadSafe() { return create(); }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default int nextInt(final int origin, final int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(final int min, final int max) { return nextInt(max - min + 1) + min; }

    default double triangle(final double center, final double spread) { return center + spread * (nextDouble() - nextDouble()); }

    default float triangle(final float center, final float spread) { return center + spread * (nextFloat() - nextFloat()); }

    default void consumeCount(final int count) {
        for (int i = 0; i < count; i++) nextInt();
    }

    /** The seeded implementation behind create(). */
    final class Seeded implements RandomSource {
        static final java.util.concurrent.atomic.AtomicLong SEED_UNIQUIFIER = new java.util.concurrent.atomic.AtomicLong(8682522807148012L);
        private static final long MULTIPLIER = 0x5DEECE66DL;
        private static final long MASK = (1L << 48) - 1;

        private long seed;
        private double nextNextGaussian;
        private boolean haveNextNextGaussian;

        public Seeded(final long seed) { setSeed(seed); }

        /**
         * The seed is a plain long with no guard against concurrent use. Minecraft's legacy source
         * instead updates an atomic seed and throws when two threads race on it.
         */
        private int next(final int bits) {
            seed = seed * MULTIPLIER + 11L & MASK;
            return (int) (seed >> 48 - bits);
        }

        @Override public RandomSource fork() { return new Seeded(nextLong()); }

        @Override public void setSeed(final long seed) {
            this.seed = (seed ^ MULTIPLIER) & MASK;
            haveNextNextGaussian = false;
        }

        @Override public int nextInt() { return next(32); }

        @Override public int nextInt(final int bound) {
            if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
            if ((bound & -bound) == bound) return (int) ((long) bound * next(31) >> 31);
            int bits;
            int value;
            do {
                bits = next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);
            return value;
        }

        @Override public long nextLong() { return ((long) next(32) << 32) + next(32); }

        @Override public boolean nextBoolean() { return next(1) != 0; }

        @Override public float nextFloat() { return next(24) * 0x1.0p-24F; }

        @Override public double nextDouble() { return (((long) next(26) << 27) + next(27)) * 0x1.0p-53; }

        @Override public double nextGaussian() {
            if (haveNextNextGaussian) {
                haveNextNextGaussian = false;
                return nextNextGaussian;
            }
            double v1;
            double v2;
            double s;
            do {
                v1 = 2 * nextDouble() - 1;
                v2 = 2 * nextDouble() - 1;
                s = v1 * v1 + v2 * v2;
            } while (s >= 1 || s == 0);
            final double multiplier = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            nextNextGaussian = v2 * multiplier;
            haveNextNextGaussian = true;
            return v1 * multiplier;
        }
    }
}
