// Stand-in for CBC's MunitionPropertiesHandler (not the real class): which properties handler serves each projectile entity type.
package rbasamoyai.createbigcannons.munitions.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public final class MunitionPropertiesHandler {
    private static final Map<EntityType<?>, PropertiesTypeHandler<EntityType<?>, ?>> PROJECTILE_HANDLERS = new ConcurrentHashMap<>();

    private MunitionPropertiesHandler() {
    }

    public static void registerProjectileHandler(EntityType<?> type, PropertiesTypeHandler<EntityType<?>, ?> handler) {
        PROJECTILE_HANDLERS.put(type, handler);
    }

    @Nullable
    public static PropertiesTypeHandler<EntityType<?>, ?> getProjectileHandler(EntityType<?> type) {
        return type == null ? null : PROJECTILE_HANDLERS.get(type);
    }

    /** The properties of a projectile type through its registered handler, or null without one. */
    @Nullable
    public static Object getProperties(EntityType<?> type) {
        PropertiesTypeHandler<EntityType<?>, ?> handler = getProjectileHandler(type);
        return handler == null ? null : handler.getPropertiesOf(type);
    }

    public static Map<EntityType<?>, PropertiesTypeHandler<EntityType<?>, ?>> getProjectileHandlers() {
        return Map.copyOf(PROJECTILE_HANDLERS);
    }
}
