// Stand-in for Minecraft's Mth (not the real class): only what the arcon mod and its stand-ins use.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float EPSILON = 1.0E-5F;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    private Mth() {}

    /**
     * Computes the exact sine, as cos below does the cosine; Minecraft reads both from a
     * 65536-entry lookup table, so results differ slightly.
     */
    public static float sin(final float value) { return (float) Math.sin(value); }

    public static float cos(final float value) { return (float) Math.cos(value); }

    public static float sqrt(final float value) { return (float) Math.sqrt(value); }

    public static int floor(final float value) { return (int) Math.floor(value); }

    public static int floor(final double value) { return (int) Math.floor(value); }

    public static long lfloor(final double value) { return (long) Math.floor(value); }

    public static int ceil(final float value) { return (int) Math.ceil(value); }

    public static int ceil(final double value) { return (int) Math.ceil(value); }

    public static long ceilLong(final double value) { return (long) Math.ceil(value); }

    public static float abs(final float value) { return Math.abs(value); }

    public static int abs(final int value) { return Math.abs(value); }

    public static int clamp(final int value, final int min, final int max) { return Math.min(Math.max(value, min), max); }

    public static long clamp(final long value, final long min, final long max) { return Math.min(Math.max(value, min), max); }

    public static float clamp(final float value, final float min, final float max) { return value < min ? min : Math.min(value, max); }

    public static double clamp(final double value, final double min, final double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(final float delta, final float start, final float end) { return start + delta * (end - start); }

    public static double lerp(final double delta, final double start, final double end) { return start + delta * (end - start); }

    public static int lerpInt(final float delta, final int start, final int end) { return start + floor(delta * (end - start)); }

    public static double lerp2(final double dx, final double dy, final double v00, final double v10, final double v01, final double v11) {
        return lerp(dy, lerp(dx, v00, v10), lerp(dx, v01, v11));
    }

    public static double inverseLerp(final double value, final double start, final double end) { return (value - start) / (end - start); }

    public static float inverseLerp(final float value, final float start, final float end) { return (value - start) / (end - start); }

    public static double clampedLerp(final double start, final double end, final double delta) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    public static float clampedLerp(final float start, final float end, final float delta) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    public static double map(final double value, final double fromMin, final double fromMax, final double toMin, final double toMax) {
        return lerp(inverseLerp(value, fromMin, fromMax), toMin, toMax);
    }

    public static float map(final float value, final float fromMin, final float fromMax, final float toMin, final float toMax) {
        return lerp(inverseLerp(value, fromMin, fromMax), toMin, toMax);
    }

    public static double clampedMap(final double value, final double fromMin, final double fromMax, final double toMin, final double toMax) {
        return clampedLerp(toMin, toMax, inverseLerp(value, fromMin, fromMax));
    }

    public static float clampedMap(final float value, final float fromMin, final float fromMax, final float toMin, final float toMax) {
        return clampedLerp(toMin, toMax, inverseLerp(value, fromMin, fromMax));
    }

    /** Moves value toward target by at most step. */
    public static float approach(final float value, final float target, final float step) {
        final float s = Math.abs(step);
        return value < target ? clamp(value + s, value, target) : clamp(value - s, target, value);
    }

    public static float approachDegrees(final float value, final float target, final float step) {
        return approach(value, value + degreesDifference(value, target), step);
    }

    public static float square(final float value) { return value * value; }

    public static double square(final double value) { return value * value; }

    public static int square(final int value) { return value * value; }

    public static long square(final long value) { return value * value; }

    public static float randomBetween(final RandomSource random, final float min, final float max) {
        return random.nextFloat() * (max - min) + min;
    }

    public static int randomBetweenInclusive(final RandomSource random, final int min, final int max) {
        return random.nextInt(max - min + 1) + min;
    }

    public static int nextInt(final RandomSource random, final int min, final int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

    public static float nextFloat(final RandomSource random, final float min, final float max) {
        return min >= max ? min : random.nextFloat() * (max - min) + min;
    }

    public static double nextDouble(final RandomSource random, final double min, final double max) {
        return min >= max ? min : random.nextDouble() * (max - min) + min;
    }

    public static int wrapDegrees(final int angle) {
        int a = angle % 360;
        if (a >= 180) a -= 360;
        if (a < -180) a += 360;
        return a;
    }

    public static float wrapDegrees(final float angle) {
        float a = angle % 360.0F;
        if (a >= 180.0F) a -= 360.0F;
        if (a < -180.0F) a += 360.0F;
        return a;
    }

    public static double wrapDegrees(final double angle) {
        double a = angle % 360.0;
        if (a >= 180.0) a -= 360.0;
        if (a < -180.0) a += 360.0;
        return a;
    }

    public static float degreesDifference(final float from, final float to) { return wrapDegrees(to - from); }

    public static float degreesDifferenceAbs(final float from, final float to) { return Math.abs(degreesDifference(from, to)); }

    public static float rotLerp(final float delta, final float start, final float end) { return start + delta * wrapDegrees(end - start); }

    public static float rotateIfNecessary(final float angle, final float target, final float max) {
        final float d = degreesDifference(angle, target);
        final float c = clamp(d, -max, max);
        return target - c;
    }

    public static boolean equal(final float a, final float b) { return Math.abs(b - a) < EPSILON; }

    public static boolean equal(final double a, final double b) { return Math.abs(b - a) < EPSILON; }

    public static int sign(final double value) { return value == 0.0 ? 0 : value > 0.0 ? 1 : -1; }

    public static float frac(final float value) { return value - floor(value); }

    public static double frac(final double value) { return value - lfloor(value); }

    public static int positiveModulo(final int value, final int modulus) { return Math.floorMod(value, modulus); }

    public static float positiveModulo(final float value, final float modulus) { return (value % modulus + modulus) % modulus; }

    public static double positiveModulo(final double value, final double modulus) { return (value % modulus + modulus) % modulus; }

    /**
     * Calls Math.atan2 directly, while Minecraft's atan2 is a table-based approximation, so
     * results can differ in the last digits.
     */
    public static double atan2(final double y, final double x) { return Math.atan2(y, x); }

    public static float invSqrt(final float value) { return 1.0F / (float) Math.sqrt(value); }

    public static double invSqrt(final double value) { return 1.0 / Math.sqrt(value); }

    public static double length(final double x, final double y) { return Math.sqrt(x * x + y * y); }

    public static double length(final double x, final double y, final double z) { return Math.sqrt(x * x + y * y + z * z); }

    public static double lengthSquared(final double x, final double y) { return x * x + y * y; }

    public static double lengthSquared(final double x, final double y, final double z) { return x * x + y * y + z * z; }

    public static int smallestEncompassingPowerOfTwo(final int value) {
        int v = value - 1;
        v |= v >> 1;
        v |= v >> 2;
        v |= v >> 4;
        v |= v >> 8;
        v |= v >> 16;
        return v + 1;
    }

    public static boolean isPowerOfTwo(final int value) { return value != 0 && (value & value - 1) == 0; }

    /**
     * For 0 this gives 32 and log2 then gives 31: smallestEncompassingPowerOfTwo(0) turns -1 into
     * -1 through the shifts and adds 1 to give 0, whose trailing-zero count is 32; Minecraft's de
     * Bruijn lookup gives 0 and -1 instead.
     */
    public static int ceillog2(final int value) {
        final int v = isPowerOfTwo(value) ? value : smallestEncompassingPowerOfTwo(value);
        return Integer.numberOfTrailingZeros(v);
    }

    public static int log2(final int value) { return ceillog2(value) - (isPowerOfTwo(value) ? 0 : 1); }

    public static int roundToward(final int value, final int factor) { return positiveCeilDiv(value, factor) * factor; }

    public static int positiveCeilDiv(final int value, final int divisor) { return -Math.floorDiv(-value, divisor); }

    /**
     * Exact 1 / cbrt here; Minecraft approximates it from the float's bit pattern refined by two
     * Newton steps.
     */
    public static float fastInvCubeRoot(final float value) { return (float) (1.0 / Math.cbrt(value)); }

    public static float smoothstep(final float value) { return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F); }

    public static int hsvToRgb(final float hue, final float saturation, final float value) {
        final int h = (int) (hue * 6.0F) % 6;
        final float f = hue * 6.0F - (float) h;
        final float p = value * (1.0F - saturation);
        final float q = value * (1.0F - f * saturation);
        final float t = value * (1.0F - (1.0F - f) * saturation);
        final float r;
        final float g;
        final float b;
        switch (h) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            // Also takes h outside 0 to 5, such as hue -0.2, where -1.2 casts to -1 and -1 % 6
            // stays -1; Minecraft throws for such h.
            default -> { r = value; g = p; b = q; }
        }
        return clamp((int) (r * 255.0F), 0, 255) << 16 | clamp((int) (g * 255.0F), 0, 255) << 8 | clamp((int) (b * 255.0F), 0, 255);
    }

    public static int color(final float r, final float g, final float b) {
        return color(floor(r * 255.0F), floor(g * 255.0F), floor(b * 255.0F));
    }

    public static int color(final int r, final int g, final int b) { return (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF; }
}
