/*
 * Stateless helpers for flame animation frames and for fireball and particle motion. Each motion
 * step damps the previous velocity, adds airflow or wind, buoyancy and seeded sine turbulence,
 * then caps the speed with limit. limit also turns any non-finite vector into zero. Frames and
 * emission depend only on tick counters the caller passes in each tick.
 */
package com.lordavan.create_armored_constructs.cookoff;

import net.minecraft.world.phys.Vec3;

/** Pure timing and motion helpers. */
public final class CookoffFlowMath {
    public static final int FLAME_FRAMES = 7;

    private CookoffFlowMath() {}

    /**
     * frameTicks is clamped to 1..10 ticks per frame, and floorMod keeps the result in 0..6 even
     * for a negative phase. Example: age 25, frameTicks 4, phase 2 gives 6 + 2 = 8, which is frame
     * 1.
     */
    public static int frame(int age, int phase, int frameTicks) {
        return Math.floorMod(age / Math.clamp(frameTicks, 1, 10) + phase, FLAME_FRAMES);
    }

    /**
     * Switches between two frames every 3 ticks.
     */
    public static int fireballFrame(int age, int phase) {
        return Math.floorMod(age / 3 + phase, 2);
    }

    public static Vec3 fireballMotion(Vec3 velocity, Vec3 wind) {
        return limit(velocity.scale(0.986).add(wind.scale(0.018)).add(0.0, -0.014, 0.0), 1.2);
    }

    public static boolean emissionDue(long totalTicks, long nextTick) {
        return totalTicks >= nextTick;
    }

    /**
     * Time advances by 1 every 1200 ticks, and the low 16 bits of salt offset the phase so
     * different sources drift apart. Two summed waves per axis give horizontal drift up to about
     * strength; y is always 0.
     */
    public static Vec3 ambient(long totalTicks, int salt, double strength) {
        double time = totalTicks / 1200.0 + (salt & 0xffff) * 0.01;
        return new Vec3(Math.sin(time) * 0.7 + Math.sin(time * 0.41 + 1.0) * 0.3,
                0.0, Math.cos(time * 0.73) * 0.7 + Math.cos(time * 0.29 + 2.0) * 0.3).scale(strength);
    }

    public static Vec3 turbulence(long seed, int age, double strength) {
        double phase = (seed & 0xffffL) * 0.013;
        double time = age * 0.18;
        return new Vec3(Math.sin(time + phase), Math.sin(time * 0.71 + phase * 2.0) * 0.5,
                Math.cos(time * 0.83 + phase)).scale(strength);
    }

    /**
     * If any component is non-finite the result is zero. Otherwise a longer vector is scaled down
     * to the maximum length, keeping its direction.
     */
    public static Vec3 limit(Vec3 value, double maximum) {
        if (!Double.isFinite(value.x) || !Double.isFinite(value.y) || !Double.isFinite(value.z)) return Vec3.ZERO;
        double length = value.length();
        return length > maximum && length > 0.0 ? value.scale(maximum / length) : value;
    }

    /**
     * Smoke gets fixed buoyancy, strong airflow coupling and 1.5× turbulence. For flames, buoyancy
     * and coupling grow with life: at the end of life they reach 0.021 and 0.043. Speed is capped
     * at 0.8.
     */
    public static Vec3 motion(Vec3 velocity, Vec3 airflow, long seed, int age, int lifetime, boolean smoke, double turbulence) {
        double life = Math.clamp(age / (double) lifetime, 0.0, 1.0);
        double buoyancy = smoke ? 0.015 : 0.003 + 0.018 * life * life;
        double coupling = smoke ? 0.18 : 0.008 + 0.035 * life;
        return limit(velocity.scale(smoke ? 0.92 : 0.93)
                .add(airflow.scale(coupling)).add(0.0, buoyancy, 0.0)
                .add(turbulence(seed, age, turbulence * (smoke ? 1.5 : 1.0))), 0.8);
    }

    /**
     * Heavy damping, a weak pull toward the vent and half turbulence, with speed capped at 0.16.
     */
    public static Vec3 interiorMotion(Vec3 relativeVelocity, Vec3 towardVent, long seed, int age,
            boolean smoke, double turbulence) {
        return limit(relativeVelocity.scale(0.86).add(towardVent.scale(smoke ? 0.012 : 0.009))
                .add(0.0, smoke ? 0.004 : 0.006, 0.0)
                .add(turbulence(seed, age, turbulence * 0.5)), 0.16);
    }

    /**
     * 0 at a distance of 0.12 or less, rising linearly to 1 over a quarter of the diameter, but
     * over at least 0.35. Example: diameter 4 and distance 0.62 give 0.5.
     */
    public static float cameraFade(double distance, float diameter) {
        return (float) Math.clamp((distance - 0.12) / Math.max(0.35, diameter * 0.25), 0.0, 1.0);
    }
}
