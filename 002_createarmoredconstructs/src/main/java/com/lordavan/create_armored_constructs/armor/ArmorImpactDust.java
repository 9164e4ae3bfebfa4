/*
 * Emits impact dust where a projectile hits hull armor or a dynamic protection block. The event
 * handler forwards non-cannon projectile block hits to hit, which filters by target block, maps
 * the hit point out of a sub-level body when needed, and passes it to emit. emit enforces a
 * per-level, per-tick budget before spawning particles, so the budgets map is shared state across
 * all calls on the server.
 */
package com.lordavan.create_armored_constructs.armor;

import com.lordavan.create_armored_constructs.advancement.ArmorPenetrationAdvancement;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;

/**
 * Emits impact dust where a projectile hits hull armor or a dynamic protection block. Cannon projectiles
 * are skipped by the event handler.
 */
@EventBusSubscriber(modid = "arcon")
public final class ArmorImpactDust {
    /**
     * Identifies one projectile touching one block cell; the record's equality is what lets the
     * set reject repeats.
     */
    private record Contact(int projectile, BlockPos cell) {}
    private static final class Budget {
        /**
         * Starting at Long.MIN_VALUE ensures the first real game tick never matches, so the set is
         * reset on first use.
         */
        long tick = Long.MIN_VALUE;
        final Set<Contact> contacts = new HashSet<>();
    }
    /**
     * Weak keys let a level's budget disappear once the level itself is no longer referenced.
     */
    private static final Map<ServerLevel, Budget> BUDGETS = new WeakHashMap<>();

    private ArmorImpactDust() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void impact(ProjectileImpactEvent event) {
        // Cannon projectiles return here without dust.
        if (event.getProjectile() instanceof AbstractCannonProjectile) return;
        if (event.getProjectile().level() instanceof ServerLevel level
            && event.getRayTraceResult() instanceof BlockHitResult hit) {
            hit(event.getProjectile(), level.getBlockState(hit.getBlockPos()), hit);
        }
    }

    public static void hit(Entity projectile, BlockState state, BlockHitResult hit) {
        if (!(projectile.level() instanceof ServerLevel level)) return;
        if (!(state.getBlock() instanceof DynamicProtectionBlock)
            && !ArmorPenetrationAdvancement.armor(level, state, hit.getBlockPos())) return;
        Vec3 point = hit.getLocation();
        Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
        var body = SableBridge.getContainingSubLevel(level, hit.getBlockPos());
        // Only for blocks inside a body and hit points within 4 blocks of the block centre
        // (squared distance under 16) is the point treated as body-local and mapped to world
        // space.
        if (body != null && point.distanceToSqr(Vec3.atCenterOf(hit.getBlockPos())) < 16) {
            Vec3 world = SableBridge.localToWorld(body, point);
            // The normal is transformed by mapping a point one unit along it and subtracting the
            // mapped hit point, then renormalizing, which carries the body's rotation.
            normal = SableBridge.localToWorld(body, point.add(normal)).subtract(world).normalize();
            point = world;
        }
        emit(level, projectile, point, normal);
    }

    public static void emit(ServerLevel level, Entity projectile, Vec3 point, Vec3 normal) {
        // Non-finite coordinates would produce invalid particle positions, so they are dropped
        // before touching the budget.
        if (!Double.isFinite(point.x) || !Double.isFinite(point.y) || !Double.isFinite(point.z)) return;
        // At most 32 distinct projectile/cell contacts per level and tick; repeats in the same tick are skipped.
        Budget budget = BUDGETS.computeIfAbsent(level, ignored -> new Budget());
        long tick = level.getGameTime();
        // A new game tick wipes the recorded contacts, so the limit applies per tick.
        if (budget.tick != tick) { budget.tick = tick; budget.contacts.clear(); }
        // The 33rd distinct contact in a tick is refused, and a second hit by the same projectile
        // in the same cell (e.g. id 12 at cell 4,64,-3 twice) fails add and emits nothing.
        if (budget.contacts.size() >= 32 || !budget.contacts.add(new Contact(projectile.getId(),
                BlockPos.containing(point)))) return;
        // Offsets the burst 0.18 blocks out along the surface normal so particles spawn in front
        // of the face rather than inside the block.
        Vec3 origin = point.add(normal.scale(0.18));
        // Sends 9 particles with a 0.055 spread on each axis and speed 0.085.
        level.sendParticles((SimpleParticleType) CookoffRegistries.IMPACT_DUST.get(), origin.x, origin.y, origin.z, 9,
            0.055, 0.055, 0.055, 0.085);
    }
}
