/*
 * Remembers for a short time where each projectile struck a protection platform, so the explosion
 * and fragment burst that follow can still be resolved against that platform. remember stores a
 * contact keyed by dimension and entity UUID, and explosion raises its observed explosive power.
 * scope marks the projectile whose burst is being spawned on the current thread. coneCount then
 * classifies the burst, fires the platform part and cuts the fragment count. inherit tags
 * secondary entities of a fully stopped burst. Contacts share one static map and expire after a
 * configured number of ticks.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactContext;
import com.lordavan.create_armored_constructs.dynamicprotection.era.EraImpactService;
import com.lordavan.create_armored_constructs.dynamicprotection.era.ImpactResolution;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.fragment_burst.ProjectileBurstProperties;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

public final class ImpactThreatContexts {
    /**
     * Including the dimension keeps contacts from different levels apart.
     */
    public record Key(ResourceLocation dimension, UUID source) {}

    /**
     * effects counts bursts already handled for this contact, alreadyActivated records that a part
     * has fired, and burstStopped is set when a burst was fully intercepted.
     */
    private record Contact(
            long tick, BlockPos platform, int part, EraImpactContext geometry, ResourceLocation profile, int mask,
            ProjectileObservation observation, Vec3 worldHit, Vec3 axis, boolean alreadyActivated,
            int effects, boolean burstStopped) {}

    /**
     * Insertion order makes the first entry the oldest, which prune and capacity eviction rely on;
     * putting an existing key again keeps its original position.
     */
    private static final LinkedHashMap<Key, Contact> CONTACTS = new LinkedHashMap<>();
    /**
     * Holds the projectile whose burst is being spawned on this thread; it is set and restored
     * only through scope.
     */
    private static final ThreadLocal<Entity> SOURCE = new ThreadLocal<>();

    private ImpactThreatContexts() {}
    public static void clear() { CONTACTS.clear(); SOURCE.remove(); }

    /**
     * Takes the part from the local hit, and falls back to the source's current position as the
     * hit point when there is no local hit.
     */
    public static void remember(
            Entity source,
            DynamicProtectionBlockEntity be,
            EraImpactContext geometry,
            int mask,
            ProjectileObservation observation,
            boolean activated
    ) { remember(source, be, be.impactPartAt(geometry.localHit()), geometry, mask, observation,
            activated, geometry.localHit() == null ? source.position() : geometry.localHit()); }

    /**
     * Same as the overload above, but with the world hit point given by the caller.
     */
    public static void remember(
            Entity source,
            DynamicProtectionBlockEntity be,
            EraImpactContext geometry,
            int mask,
            ProjectileObservation observation,
            boolean activated,
            Vec3 worldHit
    ) { remember(source, be, be.impactPartAt(geometry.localHit()), geometry, mask,
            observation, activated, worldHit); }

    public static void remember(
            Entity source,
            DynamicProtectionBlockEntity be,
            int part,
            EraImpactContext geometry,
            int mask,
            ProjectileObservation observation,
            boolean activated,
            Vec3 worldHit
    ) {
        ArconServerConfig.UnknownProjectileCategory config = ArconConfigs.server().unknownProjectiles;
        // A negative part means the hit landed on no platform part, so nothing is stored.
        if (!config.enabled.get() || observation == null || part < 0) return;
        // Pruning first frees space from expired contacts before any live contact is evicted.
        prune(source.level().getGameTime(), config.contextTtlTicks.get());
        CONTACTS.remove(key(source));
        // Evict the oldest contacts once the configured capacity is reached
        while (CONTACTS.size() >= config.maxContexts.get())
            CONTACTS.remove(CONTACTS.keySet().iterator().next());
        // The axis is the projectile's direction at contact, later compared with fragment
        // velocities; every new contact starts with no effects and an unstopped burst.
        CONTACTS.put(key(source), new Contact(source.level().getGameTime(), be.getBlockPos().immutable(),
                part, geometry, be.impactProfile(part).id(), mask, observation, worldHit,
                source.getDeltaMovement().normalize(), activated, 0, false));
    }

    // Entries are in insertion order, so stop at the first one that is still fresh
    private static void prune(long now, int ttl) {
        Iterator<Map.Entry<Key, Contact>> it = CONTACTS.entrySet().iterator();
        while (it.hasNext()) {
            var value = it.next().getValue();
            // An entry whose tick is ahead of now is dropped too, since its age cannot be
            // measured.
            if (now - value.tick() > ttl || now < value.tick()) it.remove(); else break;
        }
    }

    private static Key key(Entity source) {
        return new Key(source.level().dimension().location(), source.getUUID());
    }

    public static Scope scope(Entity source) {
        Entity previous = SOURCE.get();
        // Only a source with a live contact is stored; otherwise the slot is cleared so an outer
        // source cannot leak into this call.
        if (valid(source) != null) SOURCE.set(source); else SOURCE.remove();
        return new Scope(previous);
    }

    /**
     * Meant for try-with-resources: close puts back whatever source was set before, so nested
     * scopes unwind in order.
     */
    public static final class Scope implements AutoCloseable {
        private final Entity previous;
        private Scope(Entity previous) { this.previous = previous; }
        @Override public void close() {
            if (previous == null) SOURCE.remove(); else SOURCE.set(previous);
        }
    }

    /**
     * Returns the live contact or null, removing an expired entry on the way; this also catches
     * stale entries that prune left behind after its early stop.
     */
    private static Contact valid(Entity source) {
        if (source == null || source.level().isClientSide
                || !ArconConfigs.server().unknownProjectiles.enabled.get()) return null;
        Contact contact = CONTACTS.get(key(source));
        if (contact == null) return null;
        long age = source.level().getGameTime() - contact.tick();
        if (age < 0 || age > ArconConfigs.server().unknownProjectiles.contextTtlTicks.get()) {
            CONTACTS.remove(key(source)); return null;
        }
        return contact;
    }

    public static void explosion(Entity source, Vec3 center, double power) {
        Contact contact = valid(source);
        if (contact == null || !near(contact, center)) return;
        // Only the observation changes; the original tick is kept, so an explosion does not extend
        // the contact's lifetime.
        CONTACTS.put(key(source), new Contact(contact.tick(), contact.platform(), contact.part(), contact.geometry(),
                contact.profile(), contact.mask(), contact.observation().withExplosion(power), contact.worldHit(),
                contact.axis(), contact.alreadyActivated(), contact.effects(), contact.burstStopped()));
    }

    private static boolean near(Contact c, Vec3 position) {
        double radius = ArconConfigs.server().unknownProjectiles.contextRadius.get();
        // Squared distances avoid a square root; e.g. radius 4 accepts points whose squared
        // distance is at most 16.
        return c.worldHit().distanceToSqr(position) <= radius * radius;
    }

    /**
     * Returns how many fragments to spawn: the unchanged count whenever the burst cannot be tied
     * to a live, nearby contact under the effects cap, otherwise the count cut by the platform's
     * residual ratio.
     */
    public static int coneCount(Level level, EntityType<?> type, Vec3 position, Vec3 velocity,
            int count, double spread) {
        Entity source = SOURCE.get(); if (source == null) return count;
        Contact contact = valid(source);
        ArconServerConfig.UnknownProjectileCategory config = ArconConfigs.server().unknownProjectiles;
        if (contact == null || source.level() != level || !near(contact, position)
                || contact.effects() >= config.maxEffectsPerContext.get()) return count;
        ProjectileBurstProperties properties =
                (ProjectileBurstProperties) CBCMunitionPropertiesHandlers.PROJECTILE_BURST.getPropertiesOf(type);
        double power = properties.ballistics().penetration();
        // A fragment direction is aligned when its cosine with the impact axis reaches the
        // configured threshold; e.g. 0.9 allows about 25 degrees off axis.
        boolean aligned = velocity.normalize().dot(contact.axis()) >= config.axisAlignment.get();
        ProjectileObservation observation = contact.observation().withBurst(spread, count, power,
                velocity.length(), aligned);
        ThreatClassification classification = UnknownProjectileThreatAnalyzer.analyze(
                observation, config.settings());
        // The new observation and effect count are stored before usability is checked, so even
        // unusable bursts count toward the per-contact cap.
        CONTACTS.put(key(source), new Contact(contact.tick(), contact.platform(), contact.part(),
                contact.geometry(), contact.profile(), contact.mask(), observation, contact.worldHit(),
                contact.axis(), contact.alreadyActivated(), contact.effects() + 1, false));
        if (!classification.usable()) return count;
        if (!(level.getBlockEntity(contact.platform()) instanceof DynamicProtectionBlockEntity be)) {
            return count;
        }
        DynamicProtectionData.DynamicProtectionProfileSpec profile =
                DynamicProtectionData.getProtectionProfile(contact.profile());
        ImpactResolution service = EraImpactService.resolve(profile, contact.mask(), contact.geometry(),
                classification.threat());
        if (!service.activated()) return count;
        // The first activation consumes the part only if its mask and profile are unchanged since
        // contact; later bursts of an activated contact skip consumption, so this path uses up at
        // most one part per contact.
        if (!contact.alreadyActivated()) {
            if (be.impactMask(contact.part()) != contact.mask()
                    || !be.impactProfile(contact.part()).id().equals(contact.profile())) return count;
            be.consumeImpactPart(contact.part());
        }
        // When the part survives, the platform position and contact tick are written onto the
        // projectile so inherit can later confirm the same activation.
        if (service.destroyPlatform()) be.destroyImpactPart(contact.part());
        else {
            source.getPersistentData().putLong("arcon_era_platform", contact.platform().asLong());
            source.getPersistentData().putLong("arcon_era_platform_tick", contact.tick());
        }
        // The residual share sets the fragment count; e.g. magnitudes 40 in and 10 out give 0.25,
        // so 12 fragments become floor(3.0) = 3, and a ratio of 0 marks the burst stopped.
        double ratio = classification.threat().magnitude() == 0.0 ? 1.0
                : service.residual().magnitude() / classification.threat().magnitude();
        CONTACTS.put(key(source), new Contact(contact.tick(), contact.platform(), contact.part(), contact.geometry(),
                contact.profile(), contact.mask(), observation, contact.worldHit(), contact.axis(),
                true, contact.effects() + 1, ratio <= 0));
        UnknownProjectileRuntime.logEffect(source, type, observation, classification, ratio);
        return (int) Math.floor(count * Math.max(0, Math.min(1, ratio)));
    }

    public static void inherit(Entity secondary) {
        Entity source = SOURCE.get(); if (source == null) return;
        // A burst that still carries sub-projectiles is left alone here.
        if (secondary instanceof ProjectileBurst burst && burst.getSubProjectileCount() > 0) return;
        Contact contact = valid(source);
        if (contact == null || source.level() != secondary.level()
                || !near(contact, secondary.position())) return;
        CompoundTag data = source.getPersistentData();
        // Secondary entities inherit only after a fully stopped burst, and only when the
        // projectile's stored platform and tick match this contact, so a record from an older
        // activation is not reused.
        if (!contact.alreadyActivated() || !contact.burstStopped()
                || !data.contains("arcon_era_platform")
                || data.getLong("arcon_era_platform") != contact.platform().asLong()
                || data.getLong("arcon_era_platform_tick") != contact.tick()) return;
        secondary.getPersistentData().putUUID("arcon_unknown_source", source.getUUID());
        secondary.getPersistentData().putLong("arcon_era_platform", data.getLong("arcon_era_platform"));
        secondary.getPersistentData().putLong("arcon_era_platform_tick", contact.tick());
    }

    public static int size() { return CONTACTS.size(); }
}
