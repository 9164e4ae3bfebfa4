package com.lordavan.create_armored_constructs.cannon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import rbasamoyai.createbigcannons.cannon_control.contraption.AbstractMountedCannonContraption;
import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBehavior;
import rbasamoyai.createbigcannons.cannons.big_cannons.IBigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;
import rbasamoyai.createbigcannons.multiloader.NetworkPlatform;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonMunitionBlock;
import rbasamoyai.createbigcannons.network.ClientboundUpdateContraptionPacket;

/**
 * ARCON cannon game-logic events.
 *
 * <p>Responsibilities:</p>
 *
 * <ol>
 *   <li><b>Post-fire handling</b> — queues a delayed casing ejection, sets the breech's loading
 *   cooldown and records a per-position reload cooldown whenever an ARCON projectile is fired.</li>
 *   <li><b>Breech automation</b> — opens and closes ARCON breeches each server tick depending on
 *   whether the loading slot is occupied.</li>
 * </ol>
 */
@EventBusSubscriber(modid = "arcon")
public final class ArconCannonEvents {

    private ArconCannonEvents() {}


    // ── Post-fire timing constants (server ticks at 20 TPS) ───────────────────

    /** Ticks after firing during which the breech is kept from auto-opening.
     *  ~3 seconds. */
    public static final int POST_FIRE_OPEN_DELAY_TICKS = 60;

    /** Ticks after firing before the casing item entity is spawned.
     *  ~4 seconds. */
    public static final int CARTRIDGE_EJECT_DELAY_TICKS = 80;

    /** How long the "reload" cooldown lasts after firing (blocks loading).
     *  ~4.5 seconds. */
    public static final int RELOAD_COOLDOWN_TICKS = 90;

    /** Ticks the loading slot must stay occupied before the breech auto-closes. */
    public static final int AUTO_CLOSE_DELAY_TICKS = 20;

    /** Radius (blocks) to search for the contraption entity near the muzzle on fire. */
    private static final double CONTRAPTION_SEARCH_RADIUS = 8.0;

    /** Casing ejection velocity: magnitude of the backward knockback (blocks/tick). */
    private static final double CASING_BACK_VELOCITY_MAGNITUDE = 0.55;

    /** Casing ejection velocity: upward component (blocks/tick). */
    private static final double CASING_UP_VELOCITY = 0.25;

    /** Ticks before the ejected casing can be picked up (prevents instant re-collection). */
    private static final int CASING_PICKUP_DELAY_TICKS = 40;


    // ── Pending eject record ──────────────────────────────────────────────────

    /**
     * Data captured at fire time so the casing entity can be spawned several ticks later.
     *
     * <p>If the firing contraption entity is found and contains an ArconBarrelSectionBlock,
     * the casing is spawned at that block's current world position. Otherwise it falls back
     * to a point behind the muzzle along the firing direction.</p>
     */
    private static final class PendingEject {
        final ServerLevel level;
        /** Cached contraption reference. May be stale by the time of spawn;
         *  {@link #resolveBreechWorldPos} re-checks {@link Entity#isAlive()}. */
        PitchOrientedContraptionEntity contraption;
        /** Local-coords position of the ArconBarrelSectionBlock. Null if no
         *  contraption was found. */
        BlockPos breechLocalPos;
        /** Muzzle world position at fire time. Used as fallback-spawn anchor. */
        final Vec3 muzzlePos;
        /** Forward direction unit vector at fire time. */
        final Vec3 forward;
        /** Ticks remaining before the casing is ejected. */
        int ticksRemaining;
        /** Ticks remaining during which auto-open is suppressed (after firing). */
        int openSuppressTicksRemaining;

        PendingEject(ServerLevel level, Vec3 muzzlePos, Vec3 forward,
                     PitchOrientedContraptionEntity contraption, BlockPos breechLocalPos) {
            this.level = level;
            this.muzzlePos = muzzlePos;
            this.forward = forward;
            this.contraption = contraption;
            this.breechLocalPos = breechLocalPos;
            this.ticksRemaining = CARTRIDGE_EJECT_DELAY_TICKS;
            this.openSuppressTicksRemaining = POST_FIRE_OPEN_DELAY_TICKS;
        }
    }

    /** Server-side queue of pending casing spawns. Thread-safe via synchronized. */
    private static final List<PendingEject> PENDING = new ArrayList<>();

    /**
     * Per-contraption-entity-id counter of ticks that the loading slot has been continuously
     * loaded. The breech will only auto-close after the slot has been loaded for at least
     * {@link #AUTO_CLOSE_DELAY_TICKS} ticks, preventing instant close-after-open.
     */
    private static final Map<Integer, Integer> LOADED_TICKS_BY_CANNON = new HashMap<>();

    /**
     * Reload cooldown map: one entry per fired ARCON cannon, keyed on the quantised
     * world-space position of the breech block. Value = ticks remaining before reload
     * is allowed. Decremented each server tick in {@link #onServerTick}.
     */
    private static final ConcurrentMap<Long, Integer> RELOAD_COOLDOWNS =
        new ConcurrentHashMap<>();

    /** Quantise a world-space Vec3 to a Long key for the reload-cooldown map. Rounds
     *  to the nearest integer block coordinate, then packs x/y/z into a single long. */
    private static long cooldownKey(Vec3 pos) {
        long x = Math.round(pos.x);
        long y = Math.round(pos.y);
        long z = Math.round(pos.z);
        // 26 bits each for x and z (range ±33M blocks), 12 bits for y (range 0..4095).
        return ((x & 0x3FFFFFFL) << 38) | ((y & 0xFFFL) << 26) | (z & 0x3FFFFFFL);
    }

    /**
     * @return {@code true} if the given world-space breech position is currently in
     *     post-fire reload cooldown.
     */
    public static boolean isReloadOnCooldown(ServerLevel level, Vec3 breechPos) {
        Integer remaining = RELOAD_COOLDOWNS.get(cooldownKey(breechPos));
        return remaining != null && remaining > 0;
    }

    // ── Projectile fire handling ──────────────────────────────────────────────

    /**
     * When an ARCON projectile enters a server level, finds the firing cannon, queues the
     * delayed casing ejection, puts the cannon's breech on loading cooldown and records the
     * per-position reload cooldown.
     */
    @SubscribeEvent
    public static void onProjectileSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;

        if (event.getEntity() instanceof ArconBopsProjectile projectile) {
            CompoundTag data = projectile.getPersistentData();
            if (data.getBoolean("arcon_fire_handled")) return;
            data.putBoolean("arcon_fire_handled", true);
            if (event.getLevel() instanceof ServerLevel sl) {
                Vec3 vel = projectile.getDeltaMovement();
                Vec3 forward = vel.lengthSqr() > 1.0e-6 ? vel.normalize() : new Vec3(0, 1, 0);
                Vec3 muzzlePos = projectile.position();

                PitchOrientedContraptionEntity contraption = findFiringContraption(sl, muzzlePos, forward);
                BlockPos breechLocalPos = (contraption != null) ? findArconBarrelSectionLocalPos(contraption) : null;

                // Queue the casing eject
                synchronized (PENDING) {
                    PENDING.add(new PendingEject(sl, muzzlePos, forward, contraption, breechLocalPos));
                }

                // Set loadingCooldown on the firing cannon's breech BE and sync it to clients.
                if (contraption != null && breechLocalPos != null
                        && contraption.getContraption() instanceof AbstractMountedCannonContraption cannon) {
                    var be = cannon.presentBlockEntities.get(breechLocalPos);
                    if (be instanceof QuickfiringBreechBlockEntity breech) {
                        breech.setLoadingCooldown(CARTRIDGE_EJECT_DELAY_TICKS);
                        breech.setChanged();
                        syncBreechBE(breech, cannon, contraption, breechLocalPos);
                    }
                }

                // Server-side cooldown map keyed on the breech's world position.
                Vec3 breechWorld = resolveBreechWorldPos(new PendingEject(sl, muzzlePos, forward,
                        contraption, breechLocalPos), 0f);
                RELOAD_COOLDOWNS.put(cooldownKey(breechWorld), RELOAD_COOLDOWN_TICKS);
            }
            return;
        }

    }

    /**
     * Returns the {@link PitchOrientedContraptionEntity} within {@link #CONTRAPTION_SEARCH_RADIUS}
     * of {@code muzzlePos} that is closest to it and contains an {@link ArconBarrelSectionBlock}.
     */
    private static PitchOrientedContraptionEntity findFiringContraption(ServerLevel level, Vec3 muzzlePos, Vec3 forward) {
        AABB search = new AABB(muzzlePos, muzzlePos).inflate(CONTRAPTION_SEARCH_RADIUS);
        List<PitchOrientedContraptionEntity> candidates = level.getEntitiesOfClass(
            PitchOrientedContraptionEntity.class, search
        );

        PitchOrientedContraptionEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (PitchOrientedContraptionEntity e : candidates) {
            if (!(e.getContraption() instanceof AbstractMountedCannonContraption)) continue;
            // Only consider cannons that contain an ARCON barrel section.
            if (findArconBarrelSectionLocalPos(e) == null) continue;
            double d = e.distanceToSqr(muzzlePos.x, muzzlePos.y, muzzlePos.z);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /**
     * Scans the contraption's local block map for an {@link ArconBarrelSectionBlock} and
     * returns its local-coords position. Returns {@code null} if no such block is present
     * (i.e. this isn't an ARCON cannon).
     */
    private static BlockPos findArconBarrelSectionLocalPos(PitchOrientedContraptionEntity entity) {
        if (!(entity.getContraption() instanceof AbstractMountedCannonContraption cannon)) return null;
        for (var entry : cannon.getBlocks().entrySet()) {
            if (entry.getValue().state().getBlock() instanceof ArconBarrelSectionBlock) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Resolves the breech's current world position from the contraption if it is still
     * alive, otherwise falls back to a point behind the muzzle.
     */
    private static Vec3 resolveBreechWorldPos(PendingEject pe, float partialTicks) {
        if (pe.contraption != null && pe.contraption.isAlive() && pe.breechLocalPos != null) {
            return pe.contraption.toGlobalVector(Vec3.atCenterOf(pe.breechLocalPos), partialTicks);
        }
        // Fallback: muzzle moved backward along forward axis.
        return pe.muzzlePos.subtract(pe.forward.scale(4.0));
    }

    // ── Server-tick observer — casing eject, breech automation, cooldowns ─────

    /**
     * Counts down pending eject timers and spawns the casing when one hits zero,
     * updates ARCON breeches in every level and expires reload cooldowns.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        synchronized (PENDING) {
            Iterator<PendingEject> it = PENDING.iterator();
            while (it.hasNext()) {
                PendingEject pe = it.next();
                pe.ticksRemaining--;

                if (pe.openSuppressTicksRemaining > 0) pe.openSuppressTicksRemaining--;

                if (pe.ticksRemaining <= 0) {
                    it.remove();
                    spawnCasing(pe);
                }
            }
        }

        if (event.getServer() != null) {
            for (ServerLevel level : event.getServer().getAllLevels()) {
                syncArconBreeches(level);
            }
        }

        // Expire reload cooldowns for all cannons
        Iterator<Map.Entry<Long, Integer>> it = RELOAD_COOLDOWNS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            int next = entry.getValue() - 1;
            if (next <= 0) {
                it.remove();
            } else {
                entry.setValue(next);
            }
        }
    }

    /**
     * Iterates all loaded entities, looking for {@link PitchOrientedContraptionEntity}s
     * whose ARCON barrel section holds a {@link QuickfiringBreechBlockEntity}. For each one,
     * checks whether the loading slot next to the breech is occupied: a block loaded during
     * the post-fire window is ejected, a loaded slot closes the breech after
     * {@link #AUTO_CLOSE_DELAY_TICKS}, and an empty slot opens it.
     */
    private static void syncArconBreeches(ServerLevel level) {
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof PitchOrientedContraptionEntity poce)) continue;
            if (!poce.isAlive()) continue;

            if (!(poce.getContraption() instanceof AbstractMountedCannonContraption cannon)) continue;

            // Find the ARCON barrel section in local coordinates.
            BlockPos breechLocal = findArconBarrelSectionLocalPos(poce);
            if (breechLocal == null) continue;

            var be = cannon.presentBlockEntities.get(breechLocal);
            if (!(be instanceof QuickfiringBreechBlockEntity breech)) continue;

            // The loading slot is one block from the breech along the contraption's initial orientation.
            Direction pushDir = poce.getInitialOrientation();
            BlockPos loadSlot = breechLocal.relative(pushDir);
            boolean loaded = isLoadingSlotOccupied(cannon, loadSlot);

            boolean openSuppressed = isAutoOpenSuppressed(poce);
            boolean postFireWindow = isInPostFireWindow(poce);

            int id = poce.getId();

            // ── Intercept post-fire reload: eject the newly loaded block ────
            if (loaded && postFireWindow) {
                ejectLoadedBlock(cannon, poce, breechLocal, loadSlot);
                loaded = false; // The slot is now empty
                LOADED_TICKS_BY_CANNON.remove(id);
            }

            // Track how long the slot has been continuously loaded.
            int loadedTicks;
            if (loaded) {
                loadedTicks = LOADED_TICKS_BY_CANNON.getOrDefault(id, 0) + 1;
                LOADED_TICKS_BY_CANNON.put(id, loadedTicks);
            } else {
                LOADED_TICKS_BY_CANNON.remove(id);
                loadedTicks = 0;
            }

            // Auto-close only after the block has been present for AUTO_CLOSE_DELAY_TICKS.
            // This prevents the breech from closing in the same tick a block arrives.
            if (loaded && loadedTicks < AUTO_CLOSE_DELAY_TICKS) continue;

            maybeToggleBreech(breech, loaded, openSuppressed, cannon, poce, breechLocal);
        }
    }

    /**
     * Returns {@code true} if {@code poce} has a pending eject with open-suppression remaining,
     * meaning we're still in the post-fire window and should suppress auto-open.
     */
    private static boolean isAutoOpenSuppressed(PitchOrientedContraptionEntity poce) {
        synchronized (PENDING) {
            for (PendingEject pe : PENDING) {
                if (pe.contraption == poce && pe.openSuppressTicksRemaining > 0) return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if {@code poce} has a pending casing eject that has not yet
     * happened. Used by {@link #syncArconBreeches} to detect and eject any blocks loaded
     * during that window.
     */
    private static boolean isInPostFireWindow(PitchOrientedContraptionEntity poce) {
        synchronized (PENDING) {
            for (PendingEject pe : PENDING) {
                if (pe.contraption == poce && pe.ticksRemaining > 0) return true;
            }
        }
        return false;
    }

    /**
     * Drops the item form of whatever munition block is in the loading slot, removes
     * the block, and syncs the contraption.  Called when a reload attempt is detected
     * during the post-fire ejection window.
     */
    private static void ejectLoadedBlock(AbstractMountedCannonContraption cannon,
                                         PitchOrientedContraptionEntity poce,
                                         BlockPos breechLocal, BlockPos loadSlot) {
        var beNullable = cannon.presentBlockEntities.get(loadSlot);
        if (!(beNullable instanceof IBigCannonBlockEntity cbe)) return;

        var info = cbe.cannonBehavior().block();
        if (info == null || info.state() == null || info.state().isAir()) return;

        // Munition blocks drop their extracted item; anything else drops nothing.
        ItemStack extract = ItemStack.EMPTY;
        if (info.state().getBlock() instanceof BigCannonMunitionBlock ammoBlock) {
            extract = ammoBlock.getExtractedItem(info, poce.level().registryAccess());
        }

        // Remove the block from the contraption
        cbe.cannonBehavior().removeBlock();
        syncContraptionBlocks(cannon, poce, Set.of(loadSlot));

        // Eject the item entity from the breech exit
        if (!extract.isEmpty() && poce.level() instanceof ServerLevel sl) {
            Direction pushDir = poce.getInitialOrientation();
            Vec3 normal = new Vec3(pushDir.getOpposite().step());
            Vec3 ejectLocal = Vec3.atCenterOf(breechLocal).add(normal.scale(1.1));
            Vec3 globalPos = poce.toGlobalVector(ejectLocal, 0f);
            Vec3 worldDir = poce.applyRotation(normal, 0f);
            Vec3 vel = worldDir.scale(0.15);

            ItemEntity item = new ItemEntity(sl,
                    globalPos.x, globalPos.y, globalPos.z,
                    extract, vel.x, vel.y + 0.1, vel.z);
            item.setPickUpDelay(10);
            sl.addFreshEntity(item);
        }
    }

    /**
     * @return {@code true} if the cannon block entity at {@code loadSlot} holds any
     * non-air block.
     */
    private static boolean isLoadingSlotOccupied(
        AbstractMountedCannonContraption cannon, BlockPos loadSlot
    ) {
        var beNullable = cannon.presentBlockEntities.get(loadSlot);
        if (!(beNullable instanceof IBigCannonBlockEntity cbe)) return false;

        var info = cbe.cannonBehavior().block();
        if (info == null || info.state() == null) return false;
        // Any non-air block in the loading slot qualifies.
        return !info.state().isAir();
    }

    /**
     * Opens or closes the breech as appropriate for the current state:
     * <ul>
     *   <li>Breech still animating → nothing</li>
     *   <li>Slot loaded + breech open → close</li>
     *   <li>Slot empty + breech closed → open, unless suppressed after firing</li>
     * </ul>
     */
    private static void maybeToggleBreech(
        QuickfiringBreechBlockEntity breech,
        boolean wantClosed,
        boolean openSuppressed,
        AbstractMountedCannonContraption cannon,
        PitchOrientedContraptionEntity poce,
        BlockPos breechLocal
    ) {
        // Skip if the breech is currently animating.
        int dir = breech.getOpenDirection();
        if (dir != 0) return;

        int progress = breech.getOpenProgress();
        boolean isCurrentlyClosed = (progress == 0);

        // Already in the desired state — nothing to do.
        if (wantClosed == isCurrentlyClosed) return;

        // Suppress re-opening immediately after firing.
        if (!wantClosed && openSuppressed) return;

        // Command the breech to open/close.
        breech.toggleOpening();
        breech.setChanged();
        syncBreechBE(breech, cannon, poce, breechLocal);

        // Play the vanilla iron trapdoor open/close sound as audio feedback.
        playToggleSound(poce, breechLocal, /* opening= */ isCurrentlyClosed);
    }

    /**
     * Plays an iron-trapdoor open or close sound at the breech's world position,
     * at a slightly higher pitch (1.5).
     */
    private static void playToggleSound(PitchOrientedContraptionEntity poce, BlockPos breechLocal, boolean opening) {
        if (!(poce.level() instanceof ServerLevel sl)) return;
        Vec3 soundPos = poce.toGlobalVector(Vec3.atCenterOf(breechLocal), 1f);
        SoundEvent sound = opening
            ? SoundEvents.IRON_TRAPDOOR_OPEN
            : SoundEvents.IRON_TRAPDOOR_CLOSE;
        sl.playSound(null, soundPos.x, soundPos.y, soundPos.z, sound, SoundSource.BLOCKS, 1.0F, 1.5F);
    }

    /**
     * Syncs the breech BE's full NBT to clients and marks it changed for server-side save.
     */
    private static void syncBreechBE(
        QuickfiringBreechBlockEntity breech,
        AbstractMountedCannonContraption cannon,
        PitchOrientedContraptionEntity poce,
        BlockPos breechLocal
    ) {
        breech.setChanged();
        syncContraptionBlocks(cannon, poce, Set.of(breechLocal));
    }

    /**
     * Pulls the current block infos and block-entity NBT for {@code positions} from the
     * live contraption, writes them into {@code cannon.getBlocks()} server-side and
     * broadcasts them to clients tracking {@code poce} via
     * {@link ClientboundUpdateContraptionPacket}.
     */
    private static void syncContraptionBlocks(
        AbstractMountedCannonContraption cannon,
        PitchOrientedContraptionEntity poce,
        Set<BlockPos> positions
    ) {
        if (positions.isEmpty()) return;
        var blocks = cannon.getBlocks();

        var changes = new HashMap<BlockPos, StructureTemplate.StructureBlockInfo>(positions.size());
        for (BlockPos pos : positions) {
            var oldInfo = blocks.get(pos);
            if (oldInfo == null) continue;
            CompoundTag tag = null;
            var be = cannon.presentBlockEntities.get(pos);
            if (be != null) {
                tag = be.saveWithFullMetadata(poce.level().registryAccess());
                tag.remove("x"); tag.remove("y"); tag.remove("z");
            }
            var newInfo = new StructureTemplate.StructureBlockInfo(
                oldInfo.pos(), oldInfo.state(), tag);
            changes.put(pos, newInfo);
        }
        if (changes.isEmpty()) return;

        // Update the server-side authoritative copy.
        blocks.putAll(changes);

        // Broadcast to clients tracking this contraption entity.
        NetworkPlatform.sendToClientTracking(
            ClientboundUpdateContraptionPacket.entity(poce, changes),
            poce
        );
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private static void spawnCasing(PendingEject pe) {
        Level level = pe.level;

        // Anchor: breech position on a live contraption, point behind the muzzle otherwise.
        Vec3 breechPos = resolveBreechWorldPos(pe, 1f);

        // Casing ejects backward (opposite to fire direction) with slight upward component.
        Vec3 ejectVel = pe.forward.scale(-CASING_BACK_VELOCITY_MAGNITUDE)
                                  .add(0, CASING_UP_VELOCITY, 0);

        ItemStack casing = new ItemStack((ItemLike) ArconCannonBlocks.CARTRIDGE_ITEM.get(), 1);
        ItemEntity item = new ItemEntity(level,
            breechPos.x, breechPos.y, breechPos.z,
            casing, ejectVel.x, ejectVel.y, ejectVel.z);
        item.setPickUpDelay(CASING_PICKUP_DELAY_TICKS);
        level.addFreshEntity(item);
    }
}
