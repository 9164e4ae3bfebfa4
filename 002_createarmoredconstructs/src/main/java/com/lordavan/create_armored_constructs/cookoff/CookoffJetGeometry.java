/*
 * Builds the billboard geometry for a flame jet: a camera-facing basis, and a list of overlapping
 * segments laid along the jet axis. stream cuts the jet into segments, takes each end point from
 * point and each width from animatedWidth, and gives each segment a texture phase and an alpha.
 * point bends the axis with wind, a slight rise and a seeded sway. All of these grow with the
 * square of the distance along the jet, so the base stays fixed and the tip moves most. Every
 * method is static and keeps no state, so the same seed and age always give the same shape.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Pure camera-facing stream geometry. */
public final class CookoffJetGeometry {
    private CookoffJetGeometry() {}

    public record Basis(Vec3 across, Vec3 along) {}

    public record Segment(Vec3 start, Vec3 end, double startWidth, double endWidth, int phase, double alpha) {}

    /**
     * Returns across/along basis vectors for an exactly camera-facing billboard.
     */
    public static Basis billboard(Vec3 along, Vec3 right, Vec3 up, Vec3 hidden) {
        // Projects the jet direction onto the screen plane spanned by right and up.
        double rightDot = along.dot(right);
        double upDot = along.dot(up);
        Vec3 screen = right.scale(rightDot).add(up.scale(upDot));
        // 0.0025 is 0.05 squared, so this falls back when the projected direction is shorter than
        // 0.05, as when the jet points almost at the camera. It tries hidden first and then up, so
        // normalize never sees a zero vector.
        if (screen.lengthSqr() < 0.0025) {
            screen = right.scale(hidden.dot(right)).add(up.scale(hidden.dot(up)));
            if (screen.lengthSqr() < 0.0025) screen = up;
        }
        Vec3 stableAlong = screen.normalize();
        // Rotates stableAlong a quarter turn within the right/up plane; for example, stableAlong
        // equal to right gives across equal to negative up.
        Vec3 across = right.scale(stableAlong.dot(up)).subtract(up.scale(stableAlong.dot(right))).normalize();
        return new Basis(across, stableAlong);
    }

    /**
     * Builds one continuous stream as overlapping billboard segments. Each segment has its
     * own width so adjacent quads can taper and swell without leaving holes.
     */
    public static List<Segment> stream(Vec3 origin, Vec3 along, double length, double width, double intensity,
                                       Vec3 wind, long seed, double sourceAgeTicks, int segments) {
        double safeLength = Math.clamp(length, 0.0, 8.0);
        double safeWidth = Math.clamp(width, 0.2, 2.5);
        int count = Math.clamp(segments, 2, 10);
        // Inputs are clamped first, so a jet shorter than 0.1 or a near-zero direction yields an
        // empty list rather than degenerate quads.
        if (safeLength < 0.1 || along.lengthSqr() < 0.001) return List.of();
        Vec3 axis = along.normalize();
        List<Segment> result = new ArrayList<>(count);
        double step = safeLength / count;
        for (int i = 0; i < count; i++) {
            // Each segment reaches 0.18 of a step past both of its nominal ends, so neighbours
            // overlap. With length 4 and 4 segments the step is 1, and segment 1 spans 0.82 to
            // 2.18; the first start and last end are clamped to the jet.
            double a0 = Math.max(0.0, (i - 0.18) * step);
            double a1 = Math.min(safeLength, (i + 1.18) * step);
            double w0 = animatedWidth(safeWidth, a0 / safeLength, seed, sourceAgeTicks);
            double w1 = animatedWidth(safeWidth, a1 / safeLength, seed, sourceAgeTicks);
            Vec3 p0 = point(origin, axis, a0, safeLength, wind, seed, sourceAgeTicks);
            Vec3 p1 = point(origin, axis, a1, safeLength, wind, seed, sourceAgeTicks);
            // Alpha starts from 0.72, rises with intensity, drops by up to 0.18 toward the tip and
            // flickers by 0.12 with age and position, then is held within 0.25 to 0.95.
            double alpha = Math.clamp(0.72 + 0.18 * intensity - 0.18 * i / count + 0.12 * Math.sin(sourceAgeTicks * 0.28 - (a0 + a1) * 0.9 + (seed & 255L) * 0.07), 0.25, 0.95);
            // floorMod keeps the phase within 0 to 3 even when the seed cast to int, minus the
            // index, is negative.
            result.add(new Segment(p0, p1, w0, w1, Math.floorMod((int) seed - i, 4), alpha));
        }
        return List.copyOf(result);
    }

    private static double animatedWidth(double base, double t, long seed, double age) {
        double phase = (seed & 255L) * 0.07;
        double breathing = 1.0 + 0.055 * Math.sin(age * 0.22 + phase);
        // The width profile grows from 0.78 to 1 over the first 35 percent, stays at 1 until 75
        // percent, then tapers to 0.35 at the tip; at t of 1 it is 1 minus 0.65.
        double profile = t < 0.35 ? 0.78 + 0.22 * t / 0.35 : t < 0.75 ? 1.0 : 1.0 - 0.65 * (t - 0.75) / 0.25;
        // The factor sin(pi t) makes the turbulence vanish at both ends, so the base and tip
        // widths only breathe.
        double turbulence = 1.0 + 0.12 * Math.sin(age * 0.28 - t * 11.0 + phase) * Math.sin(Math.PI * t);
        return Math.clamp(base * profile * breathing * turbulence, 0.08, 2.5);
    }

    private static Vec3 point(Vec3 origin, Vec3 axis, double distance, double length, Vec3 wind, long seed, double age) {
        double t = distance / length;
        // Switches reference when the axis is nearly vertical, so the cross product never comes
        // from near-parallel vectors.
        Vec3 reference = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = axis.cross(reference).normalize();
        Vec3 vertical = axis.cross(side).normalize();
        double seedPhase = (seed & 0xFFFFL) * 0.013;
        double phase = age * 0.24 - distance * 1.7 + seedPhase;
        Vec3 slowSway = side.scale(Math.sin(phase)).add(vertical.scale(Math.cos(phase * 0.73))).scale(0.16 * t * t);
        return origin.add(axis.scale(distance))
            .add(CookoffFlowMath.limit(wind, 0.12).scale(t * t * length * 1.8))
            .add(0, 0.12 * t * t, 0)
            .add(slowSway);
    }
}
