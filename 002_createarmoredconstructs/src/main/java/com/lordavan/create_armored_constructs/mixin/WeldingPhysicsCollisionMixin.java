/*
 * Hooks the Rapier physics pipeline at several points. Init records the universal drag value, and
 * each physics tick hands that value, the level and the time step to ArmorAirDrag. Section
 * additions, block changes and section removals are each mapped through their plot to the owning
 * server sub-level and reported to ArmorAirDrag and WeldingCollisionPolicy. Additions and changes
 * are cancelled when that body's weld collision is disabled. Removing a sub-level from the
 * pipeline tells ArmorAirDrag to forget it.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.compat.sable.ArmorAirDrag;
import com.lordavan.create_armored_constructs.welding.WeldingCollisionPolicy;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks Sable's Rapier pipeline to apply armor air drag and to keep sections
 * of bodies whose weld collision is disabled out of the physics world.
 *
 * <p>Both new sections and block changes are checked before Sable applies them.
 */
@Mixin(targets = "dev.ryanhcode.sable.physics.impl.rapier.RapierPhysicsPipeline",
        remap = false)
public abstract class WeldingPhysicsCollisionMixin {

    @Shadow @Final private ServerLevel level;

    /**
     * Stays zero until init has run, so any tick before init passes zero drag.
     */
    @Unique private double arcon$nativeAirDrag;

    @Inject(method = "init", at = @At("HEAD"), remap = false)
    private void arcon$captureAirDrag(Vector3dc gravity,
                                      double universalDrag,
                                      CallbackInfo ci) {
        // Captured at the head of init, so the argument is stored as passed, before the original
        // init body runs.
        this.arcon$nativeAirDrag = universalDrag;
    }

    @Inject(method = "physicsTick", at = @At("HEAD"), remap = false)
    private void arcon$armorAirDrag(double timeStep, CallbackInfo ci) {
        // Runs at the head of every tick, before the pipeline's own step for that time step.
        ArmorAirDrag.apply(this.level, (PhysicsPipeline) (Object) this, this.arcon$nativeAirDrag,
                timeStep);
    }

    @Inject(method = "remove(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;)V",
            at = @At("HEAD"), remap = false)
    private void arcon$forgetArmorAirDrag(ServerSubLevel subLevel,
                                          CallbackInfo ci) {
        // Runs before the original removal, while the pipeline still holds the sub-level.
        ArmorAirDrag.removed(subLevel);
    }

    @Inject(method = "handleChunkSectionAddition", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void arcon$filterDisabledWeldSection(LevelChunkSection section,
                                                 int sectionX, int sectionY,
                                                 int sectionZ,
                                                 boolean isGlobalUpdate,
                                                 CallbackInfo ci) {
        // Sections outside any sub-level plot belong to no body and pass through unchanged.
        ServerSubLevel subLevel = this.arcon$owningSubLevel(sectionX, sectionZ);
        if (subLevel == null) return;
        ArmorAirDrag.changed(subLevel);
        // The policy is queried before reporting, so the report records whether this section will
        // actually reach the physics world.
        boolean enabled = WeldingCollisionPolicy.physicsCollisionEnabled(
                this.level, subLevel.getUniqueId());
        // Passes the packed section key and whether the section holds any non-air block; a section
        // of only air reports false.
        WeldingCollisionPolicy.sectionChanged(
                this.level, subLevel.getUniqueId(),
                SectionPos.asLong(sectionX, sectionY, sectionZ),
                !section.hasOnlyAir(), enabled);
        if (!enabled) {
            // Cancelling skips Sable's addition, so the section stays out of the physics world
            // while weld collision is disabled.
            ci.cancel();
        }
    }

    @Inject(method = "handleBlockChange", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void arcon$filterDisabledWeldBlockChange(SectionPos sectionPos,
                                                     LevelChunkSection section,
                                                     int relativeX,
                                                     int relativeY,
                                                     int relativeZ,
                                                     BlockState oldState,
                                                     BlockState newState,
                                                     CallbackInfo ci) {
        ServerSubLevel subLevel = this.arcon$owningSubLevel(
                sectionPos.x(), sectionPos.z());
        if (subLevel == null) return;
        // Drag is updated before the enable check, so it is updated even for changes that are then
        // cancelled.
        ArmorAirDrag.changed(subLevel, oldState, newState);
        boolean enabled = WeldingCollisionPolicy.physicsCollisionEnabled(
                this.level, subLevel.getUniqueId());
        WeldingCollisionPolicy.sectionChanged(
                this.level, subLevel.getUniqueId(), sectionPos.asLong(),
                !section.hasOnlyAir(), enabled);
        if (!enabled) {
            // The return also skips the neighbour reports below, so a cancelled change marks no
            // neighbour as uploaded.
            ci.cancel();
            return;
        }
        // A change on a section face also marks the neighbouring section as uploaded.
        if (relativeX == 0) this.arcon$neighbourUpload(
                sectionPos.x() - 1, sectionPos.y(), sectionPos.z());
        // Sections are 16 blocks on a side, so local coordinates run from 0 to 15. For example,
        // relativeX 15 in section x 4 reports section x 5. A corner block such as local (0, 0, 0)
        // triggers three neighbour reports, one per axis.
        if (relativeX == 15) this.arcon$neighbourUpload(
                sectionPos.x() + 1, sectionPos.y(), sectionPos.z());
        if (relativeY == 0) this.arcon$neighbourUpload(
                sectionPos.x(), sectionPos.y() - 1, sectionPos.z());
        if (relativeY == 15) this.arcon$neighbourUpload(
                sectionPos.x(), sectionPos.y() + 1, sectionPos.z());
        if (relativeZ == 0) this.arcon$neighbourUpload(
                sectionPos.x(), sectionPos.y(), sectionPos.z() - 1);
        if (relativeZ == 15) this.arcon$neighbourUpload(
                sectionPos.x(), sectionPos.y(), sectionPos.z() + 1);
    }

    @Inject(method = "handleChunkSectionRemoval", at = @At("HEAD"),
            remap = false)
    private void arcon$removedSection(int sectionX, int sectionY, int sectionZ,
                                      CallbackInfo ci) {
        // Removal is reported to both trackers but never cancelled.
        ServerSubLevel subLevel = this.arcon$owningSubLevel(sectionX, sectionZ);
        if (subLevel != null) {
            ArmorAirDrag.changed(subLevel);
            WeldingCollisionPolicy.sectionRemoved(
                    this.level, subLevel.getUniqueId(),
                    SectionPos.asLong(sectionX, sectionY, sectionZ));
        }
    }

    /**
     * Plots are looked up by section X and Z only, so every Y section in a column maps to the same
     * body. Returns null when the level has no container, the column has no plot, or the plot's
     * sub-level is not a server sub-level.
     */
    private ServerSubLevel arcon$owningSubLevel(int sectionX, int sectionZ) {
        ServerSubLevelContainer container =
                SubLevelContainer.getContainer(this.level);
        if (container == null) return null;
        LevelPlot plot = container.getPlot(sectionX, sectionZ);
        if (plot == null) return null;
        SubLevel subLevel = plot.getSubLevel();
        return subLevel instanceof ServerSubLevel server ? server : null;
    }

    private void arcon$neighbourUpload(int sectionX, int sectionY,
                                       int sectionZ) {
        // Each neighbour is resolved on its own, so a face bordering another plot reports to that
        // plot's body, and a face outside any plot reports nothing.
        ServerSubLevel subLevel = this.arcon$owningSubLevel(sectionX, sectionZ);
        if (subLevel != null) {
            WeldingCollisionPolicy.sectionUploaded(
                    this.level, subLevel.getUniqueId(),
                    SectionPos.asLong(sectionX, sectionY, sectionZ));
        }
    }
}
