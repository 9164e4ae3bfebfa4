// Stand-in for CBC's CBCMunitionPropertiesHandlers (not the real class): the shared properties handlers.
package rbasamoyai.createbigcannons.index;

import net.minecraft.world.entity.EntityType;
import rbasamoyai.createbigcannons.munitions.config.BigCannonProjectileProperties;
import rbasamoyai.createbigcannons.munitions.config.PropertiesTypeHandler;
import rbasamoyai.createbigcannons.munitions.fragment_burst.ProjectileBurstProperties;

public final class CBCMunitionPropertiesHandlers {
    public static final PropertiesTypeHandler<EntityType<?>, BigCannonProjectileProperties> INERT_BIG_CANNON_PROJECTILE =
        new PropertiesTypeHandler<>(BigCannonProjectileProperties.DEFAULT);
    public static final PropertiesTypeHandler<EntityType<?>, BigCannonProjectileProperties> COMMON_SHELL_BIG_CANNON_PROJECTILE =
        new PropertiesTypeHandler<>(BigCannonProjectileProperties.DEFAULT);
    public static final PropertiesTypeHandler<EntityType<?>, ProjectileBurstProperties> PROJECTILE_BURST =
        new PropertiesTypeHandler<>(ProjectileBurstProperties.DEFAULT);

    private CBCMunitionPropertiesHandlers() {
    }
}
