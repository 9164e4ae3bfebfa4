/*
 * Steps an armor record's heat, scale, rust and cooling time forward, and moves heat between two
 * records. The shorter advance overloads fill in default multipliers of 1.0, 1.0 and 0.01.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

public final class ArmorThermalIntegrator {
    private ArmorThermalIntegrator() {
    }

    public static void advance(ArmorThermalRecord r, double seconds, double heat, double cool, boolean wet) {
        advance(r, seconds, heat, cool, wet, 1.0, 1.0);
    }

    public static void advance(ArmorThermalRecord r, double seconds, double heat, double cool, boolean wet,
            double heatMult, double rustMult) {
        advance(r, seconds, heat, cool, wet, heatMult, rustMult, 0.01);
    }

    /** Advances heat, scale and rust over at most 10 seconds, in substeps of at most 0.25 seconds. */
    public static void advance(ArmorThermalRecord r, double seconds, double heat, double cool, boolean wet,
            double heatMult, double rustMult, double lightScaleRustMult) {
        if (!Double.isFinite(seconds) || seconds <= 0) {
            return;
        }
        // Long gaps are capped at 10 seconds and run in 0.25 s substeps, so 0.6 s runs as 0.25,
        // 0.25 and 0.1.
        seconds = Math.min(10.0, seconds);
        while (seconds > 1.0e-9) {
            double dt = Math.min(0.25, seconds);
            seconds -= dt;
            // Heat input is held to [0, 0.08] per second before heatMult. With heat 0.08, mult 1
            // and cool 0.02, one full substep adds 0.015.
            r.heat = ArmorThermalRecord.clamp(r.heat + (Math.max(0, Math.min(0.08, heat)) * heatMult - cool) * dt);
            if (r.heat > 0.35) {
                // Above 0.35 heat, scale grows with the excess. At full heat and mult 1 it gains
                // 0.00625 per second, so going from 0 to 1 takes 160 seconds.
                r.scale = ArmorThermalRecord.clamp(r.scale + 0.00625 * ((r.heat - 0.35) / 0.65) * dt * heatMult);
            }
            // Corrosion only starts after 60 seconds of low heat without a source.
            if (heat <= 0 && r.heat < 0.2) {
                r.coolDwell = Math.min(60.0, r.coolDwell + dt * rustMult);
                if (r.coolDwell >= 60.0) {
                    double scaleScale = ArmorThermalRecord.stage(r.scale) < 6 ? lightScaleRustMult : 1.0;
                    // Rust is capped at scale. Dry at multiplier 1 it rises 1/2400 per second, and
                    // wet it rises three times faster. Below stage 6, lightScaleRustMult slows it
                    // further.
                    r.rust = Math.min(r.scale, r.rust + dt * (wet ? 3 : 1) * rustMult * scaleScale / 2400.0);
                }
            } else {
                r.coolDwell = 0;
            }
        }
    }

    // Moves part of the heat difference from first to second and returns the amount moved.
    public static double exchange(ArmorThermalRecord first, ArmorThermalRecord second, double seconds, double strength) {
        double delta = first.heat - second.heat;
        // Differences under 0.02 move nothing.
        if (Math.abs(delta) < 0.02 || seconds <= 0 || strength <= 0) {
            return 0;
        }
        // At most 1/8 of the difference moves, so both heats stay between their starting values.
        // Heats of 0.8 and 0.2 with strength 0.5 over 0.05 s move 0.6 × 0.025 = 0.015.
        double move = delta * Math.min(0.125, strength * Math.min(1.0, seconds));
        first.heat -= move;
        second.heat += move;
        // A record that gains heat and reaches 0.2 restarts its cooling count.
        if (move > 0 && second.heat >= 0.2) {
            second.coolDwell = 0;
        }
        if (move < 0 && first.heat >= 0.2) {
            first.coolDwell = 0;
        }
        return move;
    }
}
