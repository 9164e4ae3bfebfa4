/*
 * Gives charring strength at a distance: the clamped intensity times a linear falloff raised to
 * the falloff power, reaching zero at the radius and beyond.
 */
package com.lordavan.create_armored_constructs.cookoff;

public final class SurfaceCharring {
	private SurfaceCharring() {}

	public static double intensity(double distance, double radius, double intensity, double falloff) {
		return Math.clamp(intensity, 0.0, 1.0) * Math.pow(Math.clamp(1.0 - distance / Math.max(0.001, radius), 0.0, 1.0), falloff);
	}
}
