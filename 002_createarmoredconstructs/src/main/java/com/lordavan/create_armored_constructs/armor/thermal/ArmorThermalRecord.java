/*
 * Holds the mutable thermal state of one armor piece: heat, scale and rust in [0, 1], up to 60
 * seconds of cooling, a one-bit pattern and an optional owner id. It saves to and loads from NBT.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class ArmorThermalRecord {
    public double heat;
    public double scale;
    public double rust;
    public double coolDwell;
    public int pattern;
    public UUID owner;

    public ArmorThermalRecord(double scale, double rust, int pattern) {
        this.scale = clamp(scale);
        this.rust = Math.min(this.scale, clamp(rust));
        // Rust is capped at scale, and pattern keeps only its lowest bit, so it is 0 or 1.
        this.pattern = pattern & 1;
    }

    public boolean stable() {
        // With heat at zero and rust already at scale, advancing with no heat input leaves heat,
        // scale and rust unchanged.
        return heat <= 0 && rust >= scale;
    }

    // Maps NaN and infinity to 0 and clamps other values to [0, 1].
    public static double clamp(double value) {
        return Double.isFinite(value) ? Math.max(0.0, Math.min(1.0, value)) : 0.0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("heat", heat);
        tag.putDouble("scale", scale);
        tag.putDouble("rust", rust);
        tag.putDouble("cool", coolDwell);
        tag.putInt("pattern", pattern);
        if (owner != null) {
            tag.putUUID("owner", owner);
        }
        return tag;
    }

    // Loaded values are clamped into their valid ranges.
    public static ArmorThermalRecord load(CompoundTag tag) {
        // Missing keys read as zero, so an empty tag loads an all-zero record with no owner.
        var result = new ArmorThermalRecord(tag.getDouble("scale"), tag.getDouble("rust"), tag.getInt("pattern"));
        result.heat = clamp(tag.getDouble("heat"));
        double cool = tag.getDouble("cool");
        result.coolDwell = Double.isFinite(cool) ? Math.max(0, Math.min(60, cool)) : 0.0;
        result.owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        return result;
    }

    public static int stage(double value) {
        // Stages are even numbers from 0 to 8, one step per quarter. For example, 0.3 gives
        // floor(1.2)×2 = 2 and 1.0 gives 8. The epsilon keeps 0.25 from rounding down a stage.
        return Math.min(8, (int) Math.floor(clamp(value) * 4 + 1.0e-8) * 2);
    }
}
