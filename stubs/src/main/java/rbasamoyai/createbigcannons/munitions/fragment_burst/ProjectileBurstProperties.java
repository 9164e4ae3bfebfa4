// Stand-in for CBC's ProjectileBurstProperties (not the real class).
package rbasamoyai.createbigcannons.munitions.fragment_burst;

import rbasamoyai.createbigcannons.munitions.config.BallisticPropertiesProvider;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

public record ProjectileBurstProperties(BallisticPropertiesComponent ballistics, int lifetime) implements BallisticPropertiesProvider {
    public static final ProjectileBurstProperties DEFAULT = new ProjectileBurstProperties(
        new BallisticPropertiesComponent(-0.05, 0.01, false, 0.1, 1.0, 0.5, 0.0), 20);
}
