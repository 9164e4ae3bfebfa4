/*
 * Draws box outlines marked through SableCreateOutliner in their Sable sub-level's frame. The
 * outline's box is in plot coordinates, so the camera is moved into the same plot coordinates and
 * the pose stack is turned by the sub-level's render orientation; the box then appears where the
 * body is shown, rotated with it. Unmarked outlines render unchanged.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.client.SableCreateOutliner;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.outliner.ChasingAABBOutline;
import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = {AABBOutline.class, ChasingAABBOutline.class}, remap = false)
public abstract class SableCreateOutlinerMixin {
    /**
     * Set while this outline renders in a sub-level frame, so a render that calls its
     * superclass's render is not transformed twice.
     */
    @Unique private boolean arcon$inSubLevelFrame;

    @WrapMethod(method = "render", remap = false)
    private void arcon$renderInSubLevel(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt,
                                       Operation<Void> original) {
        Object subLevel = arcon$inSubLevelFrame ? null : SableCreateOutliner.subLevelOf((Outline) (Object) this);
        if (subLevel == null) {
            original.call(ms, buffer, camera, pt);
            return;
        }
        // The outline draws its box relative to the camera it is given. With the camera in plot
        // coordinates that offset is in the body's frame, and rotating it by the body's
        // orientation gives the world-space offset from the real camera.
        arcon$inSubLevelFrame = true;
        ms.pushPose();
        try {
            ms.mulPose(SableBridge.getRenderOrientation(subLevel, pt));
            original.call(ms, buffer, SableBridge.worldToLocalRender(subLevel, camera, pt), pt);
        } finally {
            ms.popPose();
            arcon$inSubLevelFrame = false;
        }
    }
}
