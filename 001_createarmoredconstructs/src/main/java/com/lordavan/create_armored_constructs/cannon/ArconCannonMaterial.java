/*
 * Registers one big-cannon material, named arcon in the arcon namespace, through a builder that
 * sets barrel velocity, weight, propellant stress limit, fragmenting failure, welding rules and
 * spread.
 */
package com.lordavan.create_armored_constructs.cannon;

import net.minecraft.resources.ResourceLocation;

import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterialProperties;

public class ArconCannonMaterial {
    public static final BigCannonMaterial ARCON = BigCannonMaterial.register(
            ResourceLocation.fromNamespaceAndPath("arcon", "arcon"),
            BigCannonMaterialProperties.builder()
            // Core Barrel Stats
            .minimumVelocityPerBarrel(1.00)
            .weight(5.0F)
            .maxSafePropellantStress(100)
            .failureMode(BigCannonMaterialProperties.FailureMode.FRAGMENT)

            // Assembly & Welding
            .connectsInSurvival(true)
            .isWeldable(true)
            .weldDamage(2)
            .weldStressPenalty(1)

            // Dispersion
            .minimumSpread(0.02F)
            .spreadReductionPerBarrel(1.4F)
            .build()
    );

    /**
     * Calling this empty method loads the class, and that runs the static registration of ARCON
     * above.
     */
    public static void init() {}
}
