/*
 * Multiplies a damage value by a factor taken from an armor block's scale and rust levels and the
 * server config losses.
 */
package com.lordavan.create_armored_constructs.armor.thermal;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;

import net.minecraft.world.level.block.state.BlockState;

public final class ArmorThermalProtection {
    private ArmorThermalProtection() {
    }

    public static double apply(double damage, BlockState state) {
        if (!ArmorDamage.applies(state)) {
            return damage;
        }
        int scale = state.getValue(ThermalHullArmorBlock.SCALE);
        int rust = state.getValue(ThermalHullArmorBlock.RUST);
        // Undamaged blocks skip the config lookup entirely.
        if (scale == 0 && rust == 0) {
            return damage;
        }
        ArconServerConfig.ArmorThermalCategory cfg = ArconConfigs.server().armorThermal;
        return damage * factor(scale, rust, cfg.scaledProtectionLoss.get(), cfg.rustProtectionLoss.get(),
            cfg.protectionLossByStage.get());
    }

    /** Protection multiplier left after scale and rust losses. */
    public static double factor(int scale, int rust, double scaledLoss, double rustLoss, boolean byStage) {
        // By stage, level 4 of 8 counts as half; otherwise any nonzero level counts in full. With
        // scale 4, rust 2 and losses 0.2 and 0.5, the factor is (1 − 0.5×0.2)(1 − 0.25×0.5) = 0.9
        // × 0.875 = 0.7875.
        double scaleDamage = byStage ? Math.min(8, Math.max(0, scale)) / 8.0 : scale > 0 ? 1.0 : 0.0;
        double rustDamage = byStage ? Math.min(8, Math.max(0, rust)) / 8.0 : rust > 0 ? 1.0 : 0.0;
        return (1.0 - scaleDamage * scaledLoss) * (1.0 - rustDamage * rustLoss);
    }
}
