/*
 * Gives two burner block entity classes a heat-activity query by reading their own burnTime field
 * through a shadow. Other code can then treat either burner through the ActiveFurnaceHeater
 * interface without knowing which class it has.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.compat.heat.ActiveFurnaceHeater;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Implements {@link ActiveFurnaceHeater} for Propulsion's solid and liquid
 * burners: a burner counts as actively heating while its {@code burnTime} is
 * above zero.
 */
@Pseudo
@Mixin(
        targets = {
                "dev.propulsionteam.propulsionsimulated.content.heat.burners.solid.SolidBurnerBlock"
                        + "Entity",
                "dev.propulsionteam.propulsionsimulated.content.heat.burners.liquid.LiquidBurnerBlock"
                        + "Entity"
        },
        remap = false
)
public abstract class PropulsionFurnaceHeatMixin implements ActiveFurnaceHeater {

    // Shadowed from the target class, so each query reads the live field rather than a copy.
    @Shadow(remap = false) private int burnTime;

    /* ---- ActiveFurnaceHeater ----------------------------------------- */

    @Override
    public boolean arcon$isFurnaceHeatActive() {
        // Zero and negative values both report inactive.
        return this.burnTime > 0;
    }
}
