// Stand-in for CBC's CBCEntityTypes (not the real class): projectile entity types, created and registered on first use
// together with their munition properties.
package rbasamoyai.createbigcannons.index;

import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell.APShellProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shot.APShotProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.he_shell.HEShellProjectile;
import rbasamoyai.createbigcannons.munitions.config.BigCannonProjectileProperties;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;
import rbasamoyai.createbigcannons.munitions.config.PropertiesTypeHandler;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

public final class CBCEntityTypes {
    public static final RegistryEntry<EntityType<?>, EntityType<APShotProjectile>> AP_SHOT = projectile("ap_shot",
        APShotProjectile::new, CBCMunitionPropertiesHandlers.INERT_BIG_CANNON_PROJECTILE,
        new BigCannonProjectileProperties(new BallisticPropertiesComponent(-0.05, 0.01, false, 20.0, 8.0, 12.0, 0.2), 0f, 1f, true, 0f));

    public static final RegistryEntry<EntityType<?>, EntityType<HEShellProjectile>> HE_SHELL = projectile("he_shell",
        HEShellProjectile::new, CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE,
        new BigCannonProjectileProperties(new BallisticPropertiesComponent(-0.05, 0.01, false, 10.0, 2.0, 4.0, 0.1), 0f, 1f, true, 4f));

    public static final RegistryEntry<EntityType<?>, EntityType<APShellProjectile>> AP_SHELL = projectile("ap_shell",
        APShellProjectile::new, CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE,
        new BigCannonProjectileProperties(new BallisticPropertiesComponent(-0.05, 0.01, false, 15.0, 6.0, 10.0, 0.2), 0f, 1f, true, 2f));

    private CBCEntityTypes() {
    }

    /**
     * Munition properties are fixed in code here and set once, when the type is first built,
     * whereas CBC fills its handlers from munition data files when data is loaded.
     */
    private static <T extends Entity> RegistryEntry<EntityType<?>, EntityType<T>> projectile(String name, EntityType.EntityFactory<T> factory,
            PropertiesTypeHandler<EntityType<?>, BigCannonProjectileProperties> handler, BigCannonProjectileProperties properties) {
        return new RegistryEntry<>(BuiltInRegistries.ENTITY_TYPE, CreateBigCannons.resource(name), () -> {
            EntityType<T> type = EntityType.Builder.of(factory, MobCategory.MISC).sized(0.8f, 0.8f)
                .build(CreateBigCannons.resource(name).toString());
            MunitionPropertiesHandler.registerProjectileHandler(type, handler);
            handler.setProperties(type, properties);
            return type;
        });
    }
}
