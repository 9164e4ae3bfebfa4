/*
 * Clips a convex polygon of textured vertices against an axis-aligned box and returns the part
 * that lies inside. It makes one pass per box face, in the Sutherland–Hodgman manner. Each pass
 * keeps the vertices on the inner side of one plane and adds an interpolated vertex wherever an
 * edge crosses that plane, so texture coordinates follow the cut.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CookoffSpriteClipper {
    private CookoffSpriteClipper() {}

    public record Vertex(Vec3 position, double u, double v) {
        /**
         * Interpolates position and both texture coordinates linearly; delta 0 yields this vertex
         * and delta 1 yields other.
         */
        Vertex lerp(Vertex other, double delta) {
            return new Vertex(position.lerp(other.position, delta),
                    u + (other.u - u) * delta, v + (other.v - v) * delta);
        }
    }

    public static List<Vertex> clip(List<Vertex> vertices, AABB bounds) {
        List<Vertex> result = vertices;
        // Planes run in the order minX, maxX, minY, maxY, minZ, maxZ. The loop stops early once a
        // pass leaves nothing, and an empty input list is returned as it was given.
        for (int plane = 0; plane < 6 && !result.isEmpty(); plane++) {
            int axis = plane / 2;
            boolean minimum = plane % 2 == 0;
            double value = axis == 0 ? (minimum ? bounds.minX : bounds.maxX)
                    : axis == 1 ? (minimum ? bounds.minY : bounds.maxY)
                    : (minimum ? bounds.minZ : bounds.maxZ);
            ArrayList<Vertex> clipped = new ArrayList<>();
            // Starting from the last vertex makes the closing edge, from the last vertex to the
            // first, the first edge tested, so the polygon stays closed.
            Vertex previous = result.getLast();
            double previousDistance = distance(previous.position, axis, value, minimum);
            for (Vertex current : result) {
                double currentDistance = distance(current.position, axis, value, minimum);
                // A distance of zero counts as inside, so a vertex lying exactly on the plane is
                // kept with no extra crossing point.
                boolean previousInside = previousDistance >= 0.0;
                boolean currentInside = currentDistance >= 0.0;
                if (previousInside != currentInside && previousDistance != 0.0 && currentDistance != 0.0) {
                    // Gives the fraction along previous→current where the distance reaches zero;
                    // distances 2 and -6 give 2/8 = 0.25. The signs differ here, so the
                    // denominator is never zero.
                    double delta = previousDistance / (previousDistance - currentDistance);
                    clipped.add(previous.lerp(current, delta));
                }
                if (currentInside) clipped.add(current);
                previous = current;
                previousDistance = currentDistance;
            }
            result = clipped;
        }
        return result;
    }

    private static double distance(Vec3 position, int axis, double value, boolean minimum) {
        double coordinate = axis == 0 ? position.x : axis == 1 ? position.y : position.z;
        // A positive result means inside: for a minimum plane the coordinate must be at least the
        // value, and for a maximum plane at most the value.
        return minimum ? coordinate - value : value - coordinate;
    }
}
