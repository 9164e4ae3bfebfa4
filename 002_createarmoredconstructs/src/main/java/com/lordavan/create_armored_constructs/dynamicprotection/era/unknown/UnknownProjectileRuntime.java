/*
 * Turns an entity that reached protection into a ProjectileObservation and then into a
 * ThreatClassification. observe reads speed, mass and cannon ballistics directly, optionally adds
 * properties found by the shared inspector, and handles only a configured number of impacts per
 * game tick. analyze passes the result to the analyzer and returns null for a null observation; in
 * debug mode it and logEffect log each type once. All state is static and is reset on the server
 * thread by clear.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

import static com.lordavan.create_armored_constructs.dynamicprotection.era.unknown.ProjectilePropertyInspector.maximum;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.mixin.EraCbcAccessor;

import java.util.LinkedHashSet;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.LoggerFactory;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.config.components.BallisticPropertiesComponent;

public final class UnknownProjectileRuntime {
    private static final ProjectilePropertyInspector INSPECTOR = new ProjectilePropertyInspector();
    /**
     * Entity ids that analyze has already logged; insertion order lets the oldest be dropped once
     * the set reaches typeCacheLimit.
     */
    private static final LinkedHashSet<ResourceLocation> LOGGED = new LinkedHashSet<>();
    /**
     * Keys that logEffect has already logged, bounded in the same way.
     */
    private static final LinkedHashSet<String> EFFECT_LOGGED = new LinkedHashSet<>();
    /**
     * The game tick in which impacts are counted.
     */
    private static long tick = Long.MIN_VALUE;
    private static int impacts;

    private UnknownProjectileRuntime() {
    }

    public static void clear() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // When called off the server thread, clear queues itself onto that thread and returns, so
        // the statics are reset where observe uses them; with no server running, it clears right
        // away.
        if (server != null && !server.isSameThread()) {
            server.execute(UnknownProjectileRuntime::clear);
            return;
        }
        INSPECTOR.clear();
        LOGGED.clear();
        EFFECT_LOGGED.clear();
        ImpactThreatContexts.clear();
        tick = Long.MIN_VALUE;
        impacts = 0;
    }

    public static ProjectileObservation observe(Entity entity, ResourceLocation id, double incoming, double incidence) {
        ArconServerConfig.UnknownProjectileCategory category = ArconConfigs.server().unknownProjectiles;
        // Returns null when the feature is off or the level is not a server level, and analyze
        // then returns null as well.
        if (!category.enabled.get() || !(entity.level() instanceof ServerLevel)) return null;
        long now = entity.level().getGameTime();
        if (tick != now) {
            tick = now;
            impacts = 0;
        }
        // The post-increment counts this call, so with a limit of 2 the third observation in one
        // tick returns null.
        if (impacts++ >= category.maxUnknownImpactsPerTick.get()) return null;
        // Speed is the length of the per-tick motion vector; the other three stay 0 for entities
        // that are not cannon projectiles.
        double speed = entity.getDeltaMovement().length(), mass = 0, penetration = 0, toughness = 0;
        if (entity instanceof AbstractCannonProjectile projectile) {
            mass = projectile.getProjectileMass();
            // If the accessor fails, penetration and toughness stay 0.
            try {
                BallisticPropertiesComponent ballistics = ((EraCbcAccessor) projectile).arcon$ballistics();
                if (ballistics != null) {
                    penetration = ballistics.penetration();
                    toughness = ballistics.toughness();
                }
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        // The game time is passed so that the inspector's discovery budget resets each tick; with
        // reflection off, only the direct values count.
        Map<String, Double> values = category.reflectionEnabled.get() ? INSPECTOR.inspect(entity, now,
                        category.typeCacheLimit.get(), category.maxPropertyReads.get(), category.maxPropertyDepth.get(),
                        category.maxReflectionDiscoveriesPerTick.get())
                : Map.of();
        // Explosive power is the larger of the snapshot's native explosion for this id and the
        // largest reflected explosive-like property.
        double explosive = Math.max(
                DynamicProtectionData.snapshot().projectiles().nativeExplosion(id),
                maximum(values, "explosivepower", "blockdamagingexplosivepower", "entitydamagingexplosivepower",
                        "blockdamagepower", "entitydamagepower", "blastradius"));
        // Direct and reflected penetration and toughness are combined with max, and the count is
        // capped at Integer.MAX_VALUE before the cast. Flags are true when a matching property was
        // positive or true. The name, the id followed by the class name, is what the analyzer
        // searches for "apfsds" and "apds".
        return new ProjectileObservation(speed, mass, incoming, incidence,
                Math.max(penetration, maximum(values, "penetration")),
                Math.max(toughness, maximum(values, "toughness")),
                maximum(values, "caliber", "diameter"),
                explosive,
                maximum(values, "shapedchargepower", "jetpenetration"),
                maximum(values, "burstspread", "shrapnelspread", "spread"),
                (int) Math.min(Integer.MAX_VALUE, maximum(values, "burstcount", "shrapnelcount", "count")),
                0, 0,
                maximum(values, "finstabilized") > 0, maximum(values, "sabot") > 0,
                false, maximum(values, "fragmentation") > 0, id + " " + entity.getClass().getName());
    }

    public static ThreatClassification analyze(Entity entity, ResourceLocation id, ProjectileObservation observation) {
        if (observation == null) return null;
        ArconServerConfig.UnknownProjectileCategory category = ArconConfigs.server().unknownProjectiles;
        ThreatClassification result = UnknownProjectileThreatAnalyzer.analyze(observation, category.settings());
        // Logging happens only in debug mode and only the first time an id is seen.
        if (!category.debug.get() || LOGGED.contains(id)) return result;
        while (LOGGED.size() >= category.typeCacheLimit.get()) LOGGED.remove(LOGGED.iterator().next());
        LOGGED.add(id);
        // When the result has no threat, kinetic, blast and shaped charge are logged as 0 and
        // fallback as true.
        LoggerFactory.getLogger("arcon/era").info(
                "Unknown projectile entity={} class={} speed={} mass={} penetration={} explosion={} shaped={} directional={} detected={} confidence={} kinetic={} blast={} shaped_charge={} fallback={}",
                id, entity.getClass().getName(), observation.speed(), observation.mass(), observation.penetration(),
                observation.explosive(), observation.shaped(), observation.directional(), result.kind(),
                result.confidence(), result.usable() ? result.threat().kineticPower() : 0D,
                result.usable() ? result.threat().explosivePower() : 0D,
                result.usable() ? result.threat().shapedChargePower() : 0D, !result.usable());
        return result;
    }

    public static void logEffect(Entity source, EntityType<?> type, ProjectileObservation observation,
            ThreatClassification result, double residual) {
        ArconServerConfig.UnknownProjectileCategory category = ArconConfigs.server().unknownProjectiles;
        if (!category.debug.get()) return;
        ResourceLocation sourceId = BuiltInRegistries.ENTITY_TYPE.getKey(source.getType()), burstId = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // The key joins both entity type ids and the kind, so each pairing is logged once until it
        // is evicted or cleared.
        String key = sourceId + "->" + burstId + ":" + result.kind();
        if (EFFECT_LOGGED.contains(key)) return;
        while (EFFECT_LOGGED.size() >= category.typeCacheLimit.get()) EFFECT_LOGGED.remove(EFFECT_LOGGED.iterator().next());
        EFFECT_LOGGED.add(key);
        // result must carry a threat, since its profile is read here without a check.
        LoggerFactory.getLogger("arcon/era").info(
                "Linked unknown burst source={} type={} count={} directional={} spread={} penetration={} velocity={} classification={} confidence={} blast={} shaped_charge={} residual={}",
                sourceId, burstId, observation.burstCount(), observation.directional(), observation.burstSpread(),
                observation.burstPenetration(), observation.burstSpeed(), result.kind(), result.confidence(),
                result.threat().explosivePower(), result.threat().shapedChargePower(), residual);
    }

    /**
     * Returns the one shared inspector that observe uses, together with its plan cache and build
     * count.
     */
    public static ProjectilePropertyInspector inspector() {
        return INSPECTOR;
    }
}
