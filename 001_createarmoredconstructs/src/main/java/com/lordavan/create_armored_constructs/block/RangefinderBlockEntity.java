package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the Rangefinder. Measures distance along a ray and syncs
 * the reading to clients.
 *
 * <p>Beam source depends on pairing state:
 * <ul>
 *   <li>Standalone: ray fires from the rangefinder's own center along
 *       reverse-FACING.</li>
 *   <li>Paired (a valid optical-observation-unit camera pos is set): ray
 *       fires from the camera's position along the camera's
 *       reverse-FACING.</li>
 * </ul>
 *
 * <p>A stale pairing (camera no longer an optical observation unit) is
 * detected and cleared during the next measurement tick.
 *
 * <p>Hit detection covers terrain, living entities and Sable sub-levels
 * (ships), all measured from the beam's origin.
 */
public class RangefinderBlockEntity extends BlockEntity {

    /**
     * Maximum beam length, read from the common config on every measurement
     * tick.
     */
    private double maxRange() {
        return ArconConfigs.common().rangefinder.maxRange.get();
    }

    /**
     * Server-tick throttle in ticks. Measurement only re-runs every N ticks.
     */
    private int tickInterval() {
        return ArconConfigs.common().rangefinder.tickInterval.get();
    }

    private float distance = -1f;
    private int tickCounter = 0;

    /**
     * Position of the paired optical-observation-unit camera, or null when not
     * paired.
     */
    @Nullable private BlockPos pairedCamera;

    /** Client-side smoothed values for display interpolation. */
    public float clientBrightness = 0f;
    public float clientPrevBrightness = 0f;
    public float clientDisplayedDistance = -1f;
    public float clientPrevDisplayedDistance = -1f;

    private static final String NBT_PAIRED_CAMERA = "PairedCamera";

    public RangefinderBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.RANGEFINDER_BE.get(), pos, state);
    }

    public float getDistance() {
        return distance;
    }

    /** Position of the paired camera, or null if not paired. */
    @Nullable
    public BlockPos getPairedCamera() {
        return pairedCamera;
    }

    /**
     * Set or clear the paired camera. Pass null to unpair. Triggers a block
     * update so clients pick up the new pairing.
     */
    public void setPairedCamera(@Nullable BlockPos pos) {
        this.pairedCamera = pos == null ? null : pos.immutable();
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Wipe the current measurement back to "no reading". No-op when there
     * is already no reading.
     */
    public void clearMeasurement() {
        if (distance != -1f) {
            distance = -1f;
            sync();
        }
    }

    /**
     * Client-side per-tick visual update: ramps the powered brightness toward
     * its target and interpolates the displayed distance.
     */
    public void clientTick(Level level, BlockPos pos, BlockState state) {
        this.clientPrevBrightness = this.clientBrightness;
        this.clientPrevDisplayedDistance = this.clientDisplayedDistance;

        float bTarget = (Boolean) state.getValue(RangefinderBlock.POWERED) ? 1f : 0f;
        float bStep = 0.01f; // at 20 tps: ~0.2 brightness/sec, noticeable throb

        if (this.clientBrightness < bTarget) {
            this.clientBrightness = Math.min(bTarget, this.clientBrightness + bStep);
        } else if (this.clientBrightness > bTarget) {
            this.clientBrightness = Math.max(bTarget, this.clientBrightness - bStep);
        }

        if (this.distance < 0) {
            this.clientDisplayedDistance = -1;
            this.clientPrevDisplayedDistance = -1;
        } else if (this.clientDisplayedDistance < 0) {
            this.clientDisplayedDistance = this.distance;
        } else {
            this.clientDisplayedDistance +=
                (this.distance - this.clientDisplayedDistance) * 0.3f;
        }
    }

    /**
     * Server-tick measurement, throttled so the actual raycast only fires
     * every {@link #tickInterval()} ticks. Runs only while powered or paired.
     *
     * <p>Measurement source depends on pairing:
     * standalone -> ray from the rangefinder center along reverse-FACING;
     * paired -> ray from the paired camera along the camera's reverse-FACING.
     */
    public void serverTick(Level level, BlockPos pos, BlockState state) {
        if (pairedCamera == null && !(Boolean) state.getValue(RangefinderBlock.POWERED))
            return;

        // Throttle — most ticks bail out here. tickInterval() re-reads the
        // config every call.
        int interval = tickInterval();
        if (interval > 0 && ++tickCounter < interval) return;
        tickCounter = 0;

        BlockPos originPos = pos;
        Direction beamDir = state.getValue(RangefinderBlock.FACING).getOpposite();

        if (pairedCamera != null) {
            BlockState camState = level.getBlockState(pairedCamera);
            if (camState.getBlock() instanceof OpticalObservationUnitBlock) {
                originPos = pairedCamera;
                beamDir = camState.getValue(HorizontalDirectionalBlock.FACING).getOpposite();
            } else {
                // Stale pairing — camera gone or replaced.
                setPairedCamera(null);
            }
        }

        Vec3 dir = Vec3.atLowerCornerOf(beamDir.getNormal());
        double range = maxRange();
        Vec3 localStart = Vec3.atCenterOf(originPos).add(dir.scale(0.51));
        Vec3 localEnd = localStart.add(dir.scale(range));

        Object selfSubLevel = level == null ? null : SableBridge.getContainingSubLevel(level, originPos);
        Vec3 worldStart = SableBridge.localToWorld(selfSubLevel, localStart);
        Vec3 worldEnd = SableBridge.localToWorld(selfSubLevel, localEnd);

        double bestDist = range;

        // Terrain in the beam origin's own coordinate frame.
        BlockHitResult selfHit = level.clip(new ClipContext(
            localStart, localEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
            CollisionContext.empty()));
        if (selfHit.getType() != HitResult.Type.MISS) {
            bestDist = localStart.distanceTo(selfHit.getLocation());
        }

        // When the origin sits on a sub-level, also raycast in world space so
        // terrain outside that sub-level is found.
        if (selfSubLevel != null) {
            BlockHitResult worldHit = level.clip(new ClipContext(
                worldStart, worldEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                CollisionContext.empty()));
            if (worldHit.getType() != HitResult.Type.MISS) {
                double d = worldStart.distanceTo(worldHit.getLocation());
                if (d < bestDist) bestDist = d;
            }
        }

        // Ray-vs-entity intersection for LivingEntity targets (mobs, players,
        // etc), using world-space bounding boxes.
        AABB rayBox = new AABB(worldStart, worldEnd).inflate(0.1);
        List<LivingEntity> entities = level.getEntitiesOfClass(
            LivingEntity.class, rayBox, ent -> ent != null && ent.isAlive() && !ent.isSpectator());
        for (LivingEntity e : entities) {
            AABB box = e.getBoundingBox().inflate(e.getPickRadius());
            Optional<Vec3> clip = box.clip(worldStart, worldEnd);
            if (clip.isPresent()) {
                double d = worldStart.distanceTo(clip.get());
                if (d < bestDist) bestDist = d;
            }
        }

        // Other Sable sub-levels (other ships) — skip our own, raycast each in
        // its local frame.
        if (SableBridge.LOADED) {
            for (Object subLevel : SableBridge.getAllSubLevels(level)) {
                if (subLevel == selfSubLevel) continue;
                AABB worldBB = SableBridge.globalBoundingBox(subLevel);
                if (worldBB != null && worldBB.clip(worldStart, worldEnd).isEmpty()) continue;
                Vec3 subStart = SableBridge.worldToLocal(subLevel, worldStart);
                Vec3 subEnd = SableBridge.worldToLocal(subLevel, worldEnd);
                BlockHitResult subHit = level.clip(new ClipContext(
                    subStart, subEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    CollisionContext.empty()));
                if (subHit.getType() != HitResult.Type.MISS) {
                    double d = subStart.distanceTo(subHit.getLocation());
                    if (d < bestDist) bestDist = d;
                }
            }
        }

        float newDistance = bestDist >= range ? -1f : (float) bestDist;
        float epsilon = (float) (double) ArconConfigs.common().rangefinder.updateEpsilon.get();
        if (Math.abs(newDistance - distance) > epsilon
            || (newDistance < 0) != (distance < 0)) {
            distance = newDistance;
            sync();
        }
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Distance", distance);
        if (pairedCamera != null) {
            tag.putLong(NBT_PAIRED_CAMERA, pairedCamera.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        distance = tag.contains("Distance") ? tag.getFloat("Distance") : -1f;
        if (tag.contains(NBT_PAIRED_CAMERA, Tag.TAG_LONG)) {
            pairedCamera = BlockPos.of(tag.getLong(NBT_PAIRED_CAMERA));
        } else {
            pairedCamera = null;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        if (packet.getTag() != null) {
            loadAdditional(packet.getTag(), registries);
        }
    }
}
