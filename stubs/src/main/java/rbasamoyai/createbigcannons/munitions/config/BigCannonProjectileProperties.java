// Stand-in for CBC's big cannon projectile properties (not the real class).
package rbasamoyai.createbigcannons.munitions.config;

import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

/** explosionPower is 0 for inert projectiles. */
public record BigCannonProjectileProperties(BallisticPropertiesComponent ballistics, float addedChargePower,
                                            float minimumChargePower, boolean canSquib, float explosionPower)
    implements BallisticPropertiesProvider {
    public static final BigCannonProjectileProperties DEFAULT =
        new BigCannonProjectileProperties(BallisticPropertiesComponent.DEFAULT, 0f, 1f, true, 0f);
}
