// Stand-in for CBC's ballistic properties accessor (not the real class): properties records that carry ballistics.
package rbasamoyai.createbigcannons.munitions.config;

import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

public interface BallisticPropertiesProvider {
    BallisticPropertiesComponent ballistics();
}
