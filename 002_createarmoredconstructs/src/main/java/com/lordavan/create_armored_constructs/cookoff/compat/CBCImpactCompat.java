/*
 * Turns Create Big Cannons impacts and explosions into ammunition cookoff hits when they destroy
 * storage blocks. Callers open a Contact for a projectile or fragment, or an ExplosionContact for
 * an explosion, as a try-with-resources scope. While the scope is open, storageDestroyed reads the
 * innermost scope on the current thread and forwards a matching hit to AmmoCookoffManager. Config
 * flags decide which sources may ignite storage. The exposed and clear helpers test a line of
 * sight that may cross Sable sub-levels, checking world space and each body's local space.
 */
package com.lordavan.create_armored_constructs.cookoff.compat;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.AmmoCookoffManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidBlobBurst;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;
import rbasamoyai.createbigcannons.remix.CustomExplosion;

public final class CBCImpactCompat {
    private CBCImpactCompat() {
    }
    /**
     * Each holds the innermost open scope for this thread. Scopes chain through their previous
     * field, so closing a nested scope restores the outer one.
     */
    private static final ThreadLocal<Contact> CONTACT = new ThreadLocal<>();
    private static final ThreadLocal<ExplosionContact> EXPLOSION = new ThreadLocal<>();

    public static final class ExplosionContact implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so this captures the outer scope
         * before the constructor installs this one.
         */
        private final ExplosionContact previous = EXPLOSION.get();
        private final Level level;
        private final Explosion explosion;

        private ExplosionContact(Level level, Explosion explosion) {
            this.level = level;
            this.explosion = explosion;
            EXPLOSION.set(this);
        }

        @Override
        public void close() {
            // Removing the entry, rather than setting null, leaves nothing on the thread once the
            // outermost scope closes. Scopes must close in reverse order of opening, as
            // try-with-resources does.
            if (previous == null) EXPLOSION.remove();
            else EXPLOSION.set(previous);
        }
    }

    public static ExplosionContact explosion(Level level, Explosion explosion) {
        return new ExplosionContact(level, explosion);
    }

    /**
     * Ignition is skipped when cookoff is off, when the explosion is itself a cookoff blast, or
     * when the flag for its kind (CBC or vanilla) is off. The manager's own explosions are ignored
     * too. Severity is radius / 3 clamped to [0.5, 2]: radius 4 gives 1.33, radius 9 gives 3
     * clamped to 2, and radius 1 gives 0.5.
     */
    public static void explosionStorageDestroyed(ServerLevel level, BlockPos pos, Explosion explosion) {
        ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
        if (!c.enabled.get() || explosion instanceof CookoffShellExplosion
                || (isCbc(explosion)
                ? !c.allowExplosionIgnition.get() : !c.allowVanillaExplosionIgnition.get())) return;

        AmmoCookoffManager manager = AmmoCookoffManager.get(level);
        if (manager.isOwnExplosion()) return;
        manager.hit(level, pos, Math.clamp(explosion.radius() / 3.0, .5, 2.0), AmmoCookoffManager.Source.EXPLOSION);
    }

    public static final class Contact implements AutoCloseable {
        private final Contact previous = CONTACT.get();
        private final ServerLevel level;
        private final BlockPos pos;
        private final double severity;
        private final AmmoCookoffManager.Source source;
        /**
         * Set by damaged so that one contact reports at most one hit, even when several callbacks
         * fire.
         */
        private boolean attempted;

        /**
         * Level stays null when ignition is not allowed or the entity is not on a server. That
         * turns damaged into a no-op while the scope still masks outer contacts. Fragments need
         * the shrapnel flag and a CBCProjectileBurst that is not a FluidBlobBurst. Fragment
         * severity is fixed at 0.6. Projectile severity is speed / 2 clamped to [0.5, 3], so a
         * speed of 3 gives 1.5 and a speed of 10 gives 3.
         */
        private Contact(Entity projectile, BlockPos pos, boolean fragment) {
            // Stored immutable so that a mutable position passed by the caller cannot shift after
            // the scope opens.
            this.pos = pos.immutable();
            ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
            boolean allowed = c.enabled.get()
                    && (fragment ? c.allowShrapnelIgnition.get() && projectile instanceof CBCProjectileBurst
                    && !(projectile instanceof FluidBlobBurst) : c.allowProjectileIgnition.get());
            level = allowed && projectile.level() instanceof ServerLevel server ? server : null;
            severity = fragment ? .6 : Math.clamp(projectile.getDeltaMovement().length() / 2.0, .5, 3.0);
            source = fragment ? AmmoCookoffManager.Source.FRAGMENT : AmmoCookoffManager.Source.PROJECTILE;
            CONTACT.set(this);
        }

        private void damaged() {
            if (attempted || level == null) return;
            attempted = true;
            AmmoCookoffManager.get(level).hit(level, pos, severity, source);
        }

        /**
         * Only a penetrating impact counts. Other outcomes leave the contact unattempted, so a
         * later callback can still report.
         */
        public void confirmed(AbstractCannonProjectile.ImpactResult result) {
            if (result.kinematics() == AbstractCannonProjectile.ImpactResult.KinematicOutcome.PENETRATE) damaged();
        }

        @Override
        public void close() {
            if (previous == null) CONTACT.remove();
            else CONTACT.set(previous);
        }
    }

    public static Contact projectile(AbstractCannonProjectile projectile, BlockPos pos) {
        return new Contact(projectile, pos, false);
    }

    public static Contact fragment(Entity projectile, BlockPos pos) {
        return new Contact(projectile, pos, true);
    }

    /**
     * Both checks run independently, so a block destroyed inside a projectile contact nested in an
     * explosion scope can be reported by each. The contact must match the level by identity and
     * the position exactly.
     */
    public static void storageDestroyed(ServerLevel level, BlockPos pos) {
        Contact contact = CONTACT.get();
        if (contact != null && contact.level == level && contact.pos.equals(pos)) contact.damaged();
        ExplosionContact blast = EXPLOSION.get();
        if (blast != null && blast.level == level) {
            explosionStorageDestroyed(level, pos, blast.explosion);
        }
    }


    public static boolean isCbc(Explosion explosion) {
        return explosion instanceof CustomExplosion;
    }
    /**
     * True when nothing solid lies between source and the target block; either may sit in a
     * sub-level's local coordinates. The path is tested once in world space, once inside the
     * source body, and once inside the target body when it is a different body.
     */
    public static boolean exposed(ServerLevel level, Vec3 source, BlockPos target) {
        Object sourceBody = SableBridge.getContainingSubLevel(level, BlockPos.containing(source));
        Object targetBody = SableBridge.getContainingSubLevel(level, target);
        Vec3 worldSource = SableBridge.projectOutOfSubLevel(level, source);
        Vec3 worldTarget = SableBridge.projectOutOfSubLevel(level, Vec3.atCenterOf(target));
        // The path must be clear in world space and inside the source and target sub-levels.
        if (!clear(level, worldSource, worldTarget, target)) return false;
        // The target block is excused as the hit inside the source body only when both ends share
        // that body.
        if (sourceBody != null && !clear(level, source,
                SableBridge.worldToLocal(sourceBody, worldTarget), targetBody == sourceBody ? target : null)) return false;
        return targetBody == null || targetBody == sourceBody || clear(level,
                SableBridge.worldToLocal(targetBody, worldSource), Vec3.atCenterOf(target), target);
    }

    /**
     * Rays shorter than one block always count as clear. Chunks are sampled every half block, and
     * any unloaded sample fails the test. A ray longer than 64 blocks (over 128 samples) also
     * fails.
     */
    private static boolean clear(ServerLevel level, Vec3 start, Vec3 end, BlockPos target) {
        Vec3 delta = end.subtract(start);
        double distance = delta.length();
        if (distance < 1) return true;
        Vec3 direction = delta.scale(1 / distance);
        // Begin just past the starting block so it is not taken for an obstruction.
        double step = 0.501 / Math.max(Math.abs(direction.x), Math.max(Math.abs(direction.y), Math.abs(direction.z)));
        // The step moves along the ray until the dominant axis advances 0.501 blocks: along +x it
        // is 0.501, and on a flat diagonal it is about 0.709. It never exceeds half the distance.
        Vec3 from = start.add(direction.scale(Math.min(step, distance * .5)));
        int steps = (int) Math.ceil(distance * 2);
        if (steps > 128) return false;
        for (int n = 0; n <= steps; n++) {
            if (!level.hasChunkAt(BlockPos.containing(from.lerp(end, (double) n / Math.max(1, steps))))) return false;
        }
        BlockHitResult hit = level.clip(new ClipContext(from, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, (Entity) null));
        // A hit still passes when it lands on the target block or on the block containing the end
        // point, since the ray ends inside that block.
        return hit.getType() == HitResult.Type.MISS || target != null
                && (hit.getBlockPos().equals(target) || hit.getBlockPos().equals(BlockPos.containing(end)));
    }
}
