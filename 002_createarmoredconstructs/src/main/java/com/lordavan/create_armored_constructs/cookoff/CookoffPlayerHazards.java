/*
 * Applies cook-off heat and blast damage to players on the server. burn runs burnPlayer for every
 * player in the level. burnPlayer sets a player on fire and deals heat damage in two cases: when
 * the player stands in an active interior fire anchor, or when the player sits inside the jet of a
 * free vent with a clear line of sight. The detonate overloads deal blast damage. The plain form
 * kills any survival player within range. The relief form sends only players whose relief
 * multiplier is exactly 1 down that lethal path, and deals scaled damage to the rest. Config
 * values are read fresh on every call.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.structural.PressureReliefResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Centralises cook-off heat and detonation damage to players.
 */
public final class CookoffPlayerHazards {
    private CookoffPlayerHazards() {}

    /**
     * Both keys are resolved with getOrThrow at damage time, so these damage types must exist in
     * the level's registry.
     */
    private static final ResourceKey<DamageType> HEAT = ResourceKey.create(Registries.DAMAGE_TYPE,
        ResourceLocation.parse("arcon:cookoff_heat"));
    private static final ResourceKey<DamageType> BLAST = ResourceKey.create(Registries.DAMAGE_TYPE,
        ResourceLocation.parse("arcon:cookoff_detonation"));

    /**
     * Creative, spectator and dead players never take cook-off damage.
     */
    private static boolean survival(Player player) {
        return player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    public static void burn(ServerLevel level, AmmoCookoffIncident incident) {
        for (ServerPlayer player : level.players()) {
            burnPlayer(level, incident, player);
        }
    }

    public static boolean burnPlayer(ServerLevel level, AmmoCookoffIncident incident, Player player) {
        ArconServerConfig.AmmoCookoffCategory config = ArconConfigs.server().ammoCookoff;
        // Heat applies only in phases other than NORMAL and DETONATION, and only while the
        // configured fire damage is positive.
        if (!survival(player) || config.playerFireDamage.get() <= 0
            || incident.phase == AmmoCookoffPhase.NORMAL || incident.phase == AmmoCookoffPhase.DETONATION) {
            return false;
        }
        // The player's centre is moved into the local frame of the body that holds the gas origin
        // before being tested against the fire anchors. An anchor counts only once its activation
        // is at or below fireSpread. The block at that spot must also be loaded and let gas pass.
        Object body = SableBridge.getContainingSubLevel(level, incident.gasOrigin);
        Vec3 playerCenter = player.getBoundingBox().getCenter();
        Vec3 inside = SableBridge.worldToLocal(body, playerCenter);
        boolean contained = incident.interiorFire.anchors().stream().anyMatch(anchor ->
            anchor.activation() <= incident.fireSpread && anchor.bounds().contains(inside)
        ) && level.hasChunkAt(BlockPos.containing(inside))
            && VentPathfinder.gasPassable(level, BlockPos.containing(inside),
                level.getBlockState(BlockPos.containing(inside)));
        if (!contained) {
            double interior = CookoffInteriorFire.intensity(incident, config.burningDuration.get());
            double pressure = Math.clamp(incident.pressure / 18.0, 0, 1);
            // For example, pressure 9 gives 0.5, interior intensity 0.5 adds 1, and fuel pressure
            // 36 gives sqrt(36)/12 = 0.5. That makes 2+1.5+1+0.5 = 5, times jetStrength 1, capped
            // at 8, then times 0.55 outside POST_BURN, for 2.75.
            double length = Math.min(8.0, (2.0 + pressure * 3.0 + interior * 2.0
                + Math.clamp(Math.sqrt(incident.fuel.pressure()) / 12.0, 0, 1)) * config.jetStrength.get())
                * (incident.phase == AmmoCookoffPhase.POST_BURN ? 1.0 : 0.55);
            for (VentPathfinder.Vent vent : incident.vents.outlets()) {
                if (vent.action() != VentPathfinder.Action.FREE) continue;
                Vec3 start = SableBridge.projectOutOfSubLevel(level, vent.origin(incident.root));
                Vec3 end = SableBridge.projectOutOfSubLevel(level, vent.origin(incident.root).add(vent.vector().scale(length)));
                Vec3 path = end.subtract(start).normalize();
                Vec3 relative = playerCenter.subtract(start);
                double along = relative.dot(path);
                // The player counts only when their centre projects onto the jet between 0 and
                // length and lies within 1 block of its axis.
                if (along < 0.0 || along > length || relative.subtract(path.scale(along)).lengthSqr() > 1.0) continue;
                // The first ray checks world blocks from the projected jet start. When the vent
                // lies in a sub-level, a second ray checks that body's own blocks in its local
                // coordinates; both must be clear. contained is reused here to mean the player is
                // exposed.
                if (level.clip(new ClipContext(start, playerCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS) {
                    Object ventBody = SableBridge.getContainingSubLevel(level, vent.position());
                    if (ventBody == null || level.clip(new ClipContext(vent.origin(incident.root), SableBridge.worldToLocal(ventBody, playerCenter), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS) {
                        contained = true;
                        break;
                    }
                }
            }
        }
        if (!contained) {
            return false;
        }
        // A burned player is set alight for 15 seconds and then takes the configured heat damage;
        // true reports that damage was applied.
        player.igniteForSeconds(15);
        player.hurt(new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(HEAT)),
            (float) config.playerFireDamage.get());
        return true;
    }

    public static void detonate(ServerLevel level, Vec3 center, double power, PressureReliefResult relief) {
        for (ServerPlayer player : level.players()) {
            // An exactly unscaled multiplier takes the lethal path. Any other value deals power
            // times scale, but only when lethal detonation is enabled, and it measures distance
            // from the player's position, not the box centre.
            double scale = relief.worldMultiplier(level, player.getBoundingBox().getCenter());
            if (scale == 1.0) detonatePlayer(level, center, power, player);
            else if (ArconConfigs.server().ammoCookoff.lethalPlayerDetonation.get() && survival(player)) {
                // The radius is twice the damage reach capped at 16, so it never exceeds 32
                // blocks.
                double radius = 2.0 * Math.min(16.0, power * ArconConfigs.server().ammoCookoff.entityDamageMultiplier.get());
                if (player.distanceToSqr(center) < radius * radius) {
                    player.hurt(new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BLAST)),
                        (float) (power * scale));
                }
            }
        }
    }

    public static void detonate(ServerLevel level, Vec3 center, double power) {
        for (ServerPlayer player : level.players()) detonatePlayer(level, center, power, player);
    }

    public static boolean detonatePlayer(ServerLevel level, Vec3 center, double power, Player player) {
        ArconServerConfig.AmmoCookoffCategory config = ArconConfigs.server().ammoCookoff;
        // A player exactly on the radius is still hit, since only a greater squared distance is
        // excluded.
        double radius = 2.0 * Math.min(16.0, power * config.entityDamageMultiplier.get());
        if (!config.lethalPlayerDetonation.get() || !survival(player) || power <= 0.0 || radius <= 0.0
            || player.getBoundingBox().getCenter().distanceToSqr(center) > radius * radius) return false;
        // Float.MAX_VALUE damage is meant to be lethal regardless of armour.
        player.hurt(new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(BLAST)), Float.MAX_VALUE);
        return true;
    }
}
