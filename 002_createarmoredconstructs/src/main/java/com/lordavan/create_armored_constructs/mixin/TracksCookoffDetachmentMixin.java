/*
 * Adds cook-off detachment to a track block entity through TracksCookoffAccess. Detaching sets a
 * flag, then on the server thread removes this entity from the shared static queue and zeroes its
 * pending force; calls made on other threads are rescheduled onto the server. While the flag is
 * set, every physics tick clears the drive again and is cancelled. The flag is written to and read
 * from the entity's tag, so detachment survives saving and loading.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.cookoff.compat.TracksCookoffAccess;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.lang.ref.WeakReference;
import java.util.Collection;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets cook-off detach a Tracks track block entity from driving its body: the
 * queued force is dropped, physics ticks are skipped, and the detached flag is
 * saved and restored with the block entity.
 */
@Pseudo
@Mixin(
        targets = "dev.qwxon.tracks.content.blocks.sable_track.SableTrackBlockEntity",
        remap = false
)
public abstract class TracksCookoffDetachmentMixin implements TracksCookoffAccess {

    @Shadow @Final private static Collection<?> QUEUED_TRACKS;
    @Shadow @Final private Vector3d queuedForce;

    /**
     * Volatile because it may be written on one thread and read on the server thread during
     * physics ticks.
     */
    @Unique private volatile boolean arcon$cookoffDetached;

    @Override
    public void arcon$disableCookoffDrive() {
        // Set at once on any thread, so the next physics tick stops and clears the drive even
        // before any deferred task runs.
        this.arcon$cookoffDetached = true;
        BlockEntity self = (BlockEntity) (Object) this;
        // With no level, or on a non-server level, only the flag changes.
        if (self.getLevel() instanceof ServerLevel level) {
            if (level.getServer().isSameThread()) {
                this.arcon$clearDrive();
            } else {
                // The weak reference lets a queued task skip an entity that has since been
                // collected. When the task re-enters this method it is on the server thread and
                // takes the direct branch.
                WeakReference<BlockEntity> ref = new WeakReference<>(self);
                level.getServer().execute(() -> {
                    BlockEntity next = ref.get();
                    if (next instanceof TracksCookoffAccess access) {
                        access.arcon$disableCookoffDrive();
                    }
                });
            }
        }
    }

    @Unique
    private void arcon$clearDrive() {
        // Both steps are needed: one drops the entity from the shared queue, and the other resets
        // the final force vector in place.
        QUEUED_TRACKS.remove(this);
        this.queuedForce.zero();
    }

    @Override
    public boolean arcon$isCookoffDetached() {
        return this.arcon$cookoffDetached;
    }

    @Override
    public boolean arcon$isCookoffForceQueued() {
        return QUEUED_TRACKS.contains(this);
    }

    @Inject(method = "sable$physicsTick", at = @At("HEAD"), cancellable = true)
    private void arcon$noPropulsionOnDebris(
            ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep,
            CallbackInfo ci) {
        // Clearing again on each tick undoes any drive queued since detachment, and cancelling
        // skips the original tick body.
        if (this.arcon$cookoffDetached) {
            this.arcon$clearDrive();
            ci.cancel();
        }
    }

    @Inject(method = "write", at = @At("TAIL"))
    private void arcon$saveDetached(
            CompoundTag tag,
            HolderLookup.Provider registries,
            boolean clientPacket,
            CallbackInfo ci) {
        if (this.arcon$cookoffDetached) {
            // Only true is written; a missing key reads back as false.
            tag.putBoolean("ArconCookoffDetached", true);
        }
    }

    @Inject(method = "read", at = @At("TAIL"))
    private void arcon$loadDetached(
            CompoundTag tag,
            HolderLookup.Provider registries,
            boolean clientPacket,
            CallbackInfo ci) {
        // Reading always overwrites the flag, so a tag without the key leaves the entity attached.
        // A detached entity repeats the full detach so its drive is cleared after loading.
        this.arcon$cookoffDetached = tag.getBoolean("ArconCookoffDetached");
        if (this.arcon$cookoffDetached) {
            this.arcon$disableCookoffDrive();
        }
    }
}
