/*
 * Distance curves for explosion audio and visuals: near and far gain, sound travel delay, fade and
 * level-of-detail density, all built on a smoothstep helper.
 */
package com.lordavan.create_armored_constructs.cookoff;

public final class VehicleExplosionAcoustics {
	private VehicleExplosionAcoustics() {}
	public static double smooth(double edge0, double edge1, double value) {
		double x = Math.clamp((value - edge0) / (edge1 - edge0), 0, 1);
		// Cubic ease: 0 at or below edge0, 1 at or above edge1, and 0.5 at the midpoint.
		return x * x * (3 - 2 * x);
	}

	public static double nearWeight(double distance) {
		return 1.0 - smooth(48.0, 96.0, distance);
	}

	public static double nearGain(double distance) {
		double source = Math.max(0.0, distance) / 32.0;
		// At 32 blocks the inverse-square term halves the gain, and nearWeight fades it out
		// between 48 and 96 blocks.
		return nearWeight(distance) / (1.0 + source * source);
	}

	public static double farGain(double distance, double radius) {
		if (radius <= 0 || distance >= radius) return 0;
		double x = Math.clamp(1.0 - distance / radius, 0, 1);
		// Inside the radius the gain never drops below 0.035 before the fade, which removes it
		// over the last fifth of the radius.
		return (0.035 + 0.36 * Math.pow(x, 1.6)) * (1 - smooth(radius * .8, radius, distance));
	}

	public static int delay(double distance, boolean enabled, double speed) {
		// Delay in ticks, applied only beyond 32 blocks; e.g. 340 blocks at a speed of 340 gives
		// 20 ticks. Speed is floored at 1 and the delay is capped at 820.
		return enabled && distance > 32.0 ? Math.clamp(Math.round(distance / Math.max(1.0, speed) * 20.0), 0, 820) : 0;
	}

	public static double visualFade(double distance, double radius, boolean enabled) {
		if (distance >= radius) return 0;
		return enabled ? 1.0 - smooth(radius*.8,radius,distance) : 1;
	}

	public static double visualDensity(double distance, double radius, boolean lod) {
		if (!lod) return 1.0;
		return distance <= 48 ? 1 - .9 * smooth(16,48,distance) : .1;
	}
}
