// Stand-in for CBC's BallisticPropertiesComponent (not the real class): flight and impact numbers of a projectile.
package rbasamoyai.createbigcannons.munitions.config.components;

/**
 * gravity and drag act per tick; penetration is the projectile's armor-piercing power, toughness how much
 * punishment it takes before it breaks, deflection the |cos| of the incidence below which it ricochets.
 */
public record BallisticPropertiesComponent(double gravity, double drag, boolean isQuadraticDrag, double durabilityMass,
                                           double penetration, double toughness, double deflection) {
    public static final BallisticPropertiesComponent DEFAULT = new BallisticPropertiesComponent(-0.05, 0.01, false, 1.0, 1.0, 1.0, 0.0);
}
