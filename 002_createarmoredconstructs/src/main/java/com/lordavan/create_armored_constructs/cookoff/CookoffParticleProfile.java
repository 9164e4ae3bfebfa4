/*
 * Describes, without mutable state, how one kind of cook-off particle ages, fades, changes colour,
 * animates and moves. read parses it from JSON, and the constructor rejects any value outside
 * fixed bounds. A particle then queries scale, alpha, color and frame with its age, and calls
 * motion each tick to get its next velocity. The frame delay array is copied on the way in and on
 * the way out, so no caller can change the array the record holds.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.util.GsonHelper;
import net.minecraft.world.phys.Vec3;

/** Immutable, data-driven particle behaviour. */
public record CookoffParticleProfile(int duration, int durationRandomness, int movementDuration,
                                     float startScale, float endScale, float startAlpha, float endAlpha,
                                     int fadeInScale, int fadeOutScale, int fadeInAlpha, int fadeOutAlpha,
                                     double drag, Vec3 acceleration, double terminalSpeed,
                                     double windCoupling, float rotationVelocity,
                                     int startColor, int endColor, int[] textureDelays) {
    public CookoffParticleProfile(int duration, int durationRandomness, int movementDuration,
                                  float startScale, float endScale,
                                  float startAlpha, float endAlpha, int fadeInScale, int fadeOutScale,
                                  int fadeInAlpha, int fadeOutAlpha, double drag, Vec3 acceleration,
                                  double terminalSpeed, double windCoupling, float rotationVelocity,
                                  int startColor, int endColor, int[] textureDelays) {
        // Any single bad value throws at once. For example, duration must lie in 2 to 240 and
        // durationRandomness must stay below duration. finite also rejects NaN and infinities,
        // which plain comparisons would let through.
        if (duration < 2 || duration > 240 || durationRandomness < 0 || durationRandomness >= duration
            || movementDuration < 0 || movementDuration > 240
            || !finite(startScale, 0, 4) || !finite(endScale, 0, 4)
            || !finite(startAlpha, 0, 1) || !finite(endAlpha, 0, 1)
            || fadeInScale < 0 || fadeOutScale < 0 || fadeInAlpha < 0 || fadeOutAlpha < 0
            || startColor < 0 || startColor > 0xFFFFFF || endColor < 0 || endColor > 0xFFFFFF
            || !finite(drag, 0, 1) || !finite(terminalSpeed, 0.01, 2)
            || !finite(windCoupling, 0, 1) || !finite(rotationVelocity, -1, 1)
            || !finite(acceleration.x, -0.1, 0.1) || !finite(acceleration.y, -0.1, 0.1)
            || !finite(acceleration.z, -0.1, 0.1)) {
            throw new IllegalArgumentException("Invalid cook-off particle lifetime or motion bounds");
        }
        // Copied before validation, so the array that is checked is the array that is stored.
        textureDelays = textureDelays.clone();
        // An empty array is accepted and makes frame return its seed; otherwise there may be at
        // most 32 frames, each lasting 1 to 40 ticks.
        if (textureDelays.length > 32) {
            throw new IllegalArgumentException("Too many particle frames");
        }
        for (int delay : textureDelays) if (delay < 1 || delay > 40) {
            throw new IllegalArgumentException("Invalid frame delay");
        }
        // This is a full canonical constructor rather than a compact one, so every field must be
        // assigned by hand, including the copied array.
        this.duration = duration; this.durationRandomness = durationRandomness;
        this.movementDuration = movementDuration; this.startScale = startScale; this.endScale = endScale;
        this.startAlpha = startAlpha; this.endAlpha = endAlpha; this.fadeInScale = fadeInScale;
        this.fadeOutScale = fadeOutScale; this.fadeInAlpha = fadeInAlpha; this.fadeOutAlpha = fadeOutAlpha;
        this.drag = drag; this.acceleration = acceleration; this.terminalSpeed = terminalSpeed;
        this.windCoupling = windCoupling; this.rotationVelocity = rotationVelocity;
        this.startColor = startColor; this.endColor = endColor; this.textureDelays = textureDelays;
    }

    /** Defensive copy for records whose component is an array. */
    public int[] textureDelays() { return textureDelays.clone(); }

    /**
     * Both bounds are inclusive.
     */
    private static boolean finite(double value, double min, double max) {
        return Double.isFinite(value) && value >= min && value <= max;
    }

    /**
     * Keys without a default, such as duration, drag and both colours, must be present. The fade
     * values, durationRandomness, movementDuration and rotationVelocity default to zero. Each
     * colour is a bare hex string parsed in base 16, so "FF8000" gives 0xFF8000. A text that is
     * not base-16 throws NumberFormatException, which is itself an IllegalArgumentException, as
     * are the constructor's range errors.
     */
    public static CookoffParticleProfile read(JsonObject json) {
        JsonArray acceleration = GsonHelper.getAsJsonArray(json, "acceleration");
        if (acceleration.size() != 3) {
            throw new IllegalArgumentException("acceleration must contain three values");
        }
        JsonArray delays = GsonHelper.getAsJsonArray(json, "textureDelays");
        int[] frames = new int[delays.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = delays.get(i).getAsInt();
        }
        return new CookoffParticleProfile(
            GsonHelper.getAsInt(json, "duration"),
            GsonHelper.getAsInt(json, "durationRandomness", 0),
            GsonHelper.getAsInt(json, "movementDuration", 0),
            GsonHelper.getAsFloat(json, "startScale"),
            GsonHelper.getAsFloat(json, "endScale"),
            GsonHelper.getAsFloat(json, "startAlpha"),
            GsonHelper.getAsFloat(json, "endAlpha"),
            GsonHelper.getAsInt(json, "fadeInScale", 0),
            GsonHelper.getAsInt(json, "fadeOutScale", 0),
            GsonHelper.getAsInt(json, "fadeInAlpha", 0),
            GsonHelper.getAsInt(json, "fadeOutAlpha", 0),
            GsonHelper.getAsDouble(json, "drag"),
            new Vec3(acceleration.get(0).getAsDouble(), acceleration.get(1).getAsDouble(),
                acceleration.get(2).getAsDouble()),
            GsonHelper.getAsDouble(json, "terminalSpeed"),
            GsonHelper.getAsDouble(json, "windCoupling"),
            GsonHelper.getAsFloat(json, "rotationVelocity", 0f),
            Integer.parseInt(GsonHelper.getAsString(json, "startColor"), 16),
            Integer.parseInt(GsonHelper.getAsString(json, "endColor"), 16),
            frames);
    }

    /**
     * Ramps in over the first fadeIn ticks and out over the last fadeOut ticks, and zero turns a
     * ramp off. With total 40 and both fades 10, age 5 gives 0.5, age 20 gives 1 and age 35 gives
     * 0.5.
     */
    private float envelope(float age, int total, int fadeIn, int fadeOut) {
        float in = fadeIn == 0 ? 1.0f : Math.clamp(age / fadeIn, 0.0f, 1.0f);
        float out = fadeOut == 0 ? 1.0f : Math.clamp((total - age) / fadeOut, 0.0f, 1.0f);
        return in * out;
    }

    /**
     * A linear blend from start to end scale over the lifetime, times the scale envelope.
     */
    public float scale(float age, int total) {
        float progress = Math.clamp(age / total, 0.0f, 1.0f);
        return (startScale + (endScale - startScale) * progress)
            * envelope(age, total, fadeInScale, fadeOutScale);
    }

    public float alpha(float age, int total) {
        float progress = Math.clamp(age / total, 0.0f, 1.0f);
        return (startAlpha + (endAlpha - startAlpha) * progress)
            * envelope(age, total, fadeInAlpha, fadeOutAlpha);
    }

    /**
     * Unpacks each 0xRRGGBB colour into channels from 0 to 1 and blends them linearly by the
     * fraction of life elapsed.
     */
    public Vec3 color(float age, int total) {
        Vec3 start = new Vec3((startColor >> 16 & 255) / 255.0, (startColor >> 8 & 255) / 255.0, (startColor & 255) / 255.0);
        Vec3 end = new Vec3((endColor >> 16 & 255) / 255.0, (endColor >> 8 & 255) / 255.0, (endColor & 255) / 255.0);
        return start.lerp(end, Math.clamp(age / total, 0.0f, 1.0f));
    }

    /**
     * Age is divided by intensity clamped to 0.5 to 5, so higher intensity advances frames more
     * slowly. The cursor wraps within one full cycle, and the seed picks the starting frame. With
     * delays {2,3}, age 7, intensity 1 and seed 0, the cursor is 2; frame 0 consumes it, leaving
     * 0, and frame 1 is returned.
     */
    public int frame(int age, int randomSeed, double intensity) {
        if (textureDelays.length == 0) return randomSeed;
        int total = 0;
        for (int delay : textureDelays) total += delay;
        double rate = Math.clamp(intensity, 0.5, 5.0);
        int cursor = Math.floorMod((int) Math.floor(age / rate), total);
        int index = Math.floorMod(randomSeed, textureDelays.length);
        // This ends because the cursor is always below the sum of all delays.
        while (cursor >= textureDelays[index]) {
            cursor -= textureDelays[index];
            index = (index + 1) % textureDelays.length;
        }
        return index;
    }

    /** Explosion velocities decay toward zero over the movement duration. */
    public Vec3 motion(Vec3 current, Vec3 initialVelocity, Vec3 wind, long seed, int age, double turbulence) {
        Vec3 velocity = current;
        // While age is within movementDuration, each velocity component is capped to the initial
        // component times a linear decay; with movementDuration 10 and age 5, the cap is half the
        // initial value.
        if (movementDuration > 0 && age <= movementDuration) {
            double decay = 1.0 - (double) age / movementDuration;
            velocity = new Vec3(clampInitial(velocity.x, initialVelocity.x * decay),
                clampInitial(velocity.y, initialVelocity.y * decay), clampInitial(velocity.z, initialVelocity.z * decay));
        }
        // Drag scales the velocity, and then the X and Z components are pulled toward the wind by
        // windCoupling; Y is left out. Constant acceleration and seeded turbulence are then added,
        // and the result is limited by terminalSpeed.
        velocity = velocity.scale(drag)
            .add((wind.x - velocity.x) * windCoupling, 0, (wind.z - velocity.z) * windCoupling)
            .add(acceleration)
            .add(CookoffFlowMath.turbulence(seed, age, turbulence));
        return CookoffFlowMath.limit(velocity, terminalSpeed);
    }

    private static double clampInitial(double velocity, double initial) {
        // Keeps the current sign but never the larger magnitude: velocity -0.5 with initial 0.2
        // gives -0.2.
        return Math.copySign(Math.min(Math.abs(velocity), Math.abs(initial)), velocity);
    }
}
