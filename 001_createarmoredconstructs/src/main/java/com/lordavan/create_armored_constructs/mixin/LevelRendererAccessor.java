/*
 * Exposes private LevelRenderer state through Mixin-generated accessors. The state covered is the
 * section occlusion graph, the visible section list, the view area, the last view distance, the
 * last camera section coordinates, and the previous camera position and rotation. It also adds an
 * invoker for the private applyFrustum method. Every field except viewArea has a getter paired
 * with a setter, so a caller can read the renderer's current values, write its own, and later
 * write the originals back. Callers reach these members by casting a LevelRenderer instance to
 * this interface.
 */
package com.lordavan.create_armored_constructs.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin accessor to get/set LevelRenderer fields.
 */
@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {

    @Accessor("sectionOcclusionGraph")
    SectionOcclusionGraph arcon$getSectionOcclusionGraph();

    @Accessor("sectionOcclusionGraph")
    @Mutable
    void arcon$setSectionOcclusionGraph(SectionOcclusionGraph graph);

    @Accessor("visibleSections")
    ObjectArrayList<SectionRenderDispatcher.RenderSection> arcon$getVisibleSections();

    /**
     * Replaces the list reference, not its contents; code still holding the old list keeps seeing
     * the old list.
     */
    @Accessor("visibleSections")
    @Mutable
    void arcon$setVisibleSections(ObjectArrayList<SectionRenderDispatcher.RenderSection> sections);

    /**
     * Read-only: no setter is declared for viewArea.
     */
    @Accessor("viewArea")
    ViewArea arcon$getViewArea();

    @Accessor("lastViewDistance")
    int arcon$getLastViewDistance();

    @Accessor("lastViewDistance")
    void arcon$setLastViewDistance(int dist);

    @Accessor("lastCameraSectionX")
    int arcon$getLastCameraSectionX();

    @Accessor("lastCameraSectionX")
    void arcon$setLastCameraSectionX(int sx);

    @Accessor("lastCameraSectionY")
    int arcon$getLastCameraSectionY();

    @Accessor("lastCameraSectionY")
    void arcon$setLastCameraSectionY(int sy);

    @Accessor("lastCameraSectionZ")
    int arcon$getLastCameraSectionZ();

    @Accessor("lastCameraSectionZ")
    void arcon$setLastCameraSectionZ(int sz);

    /**
     * Previous camera position, stored as doubles with a getter and setter for each axis.
     */
    @Accessor("prevCamX")
    double arcon$getPrevCamX();

    @Accessor("prevCamX")
    void arcon$setPrevCamX(double x);

    @Accessor("prevCamY")
    double arcon$getPrevCamY();

    @Accessor("prevCamY")
    void arcon$setPrevCamY(double y);

    @Accessor("prevCamZ")
    double arcon$getPrevCamZ();

    @Accessor("prevCamZ")
    void arcon$setPrevCamZ(double z);

    @Accessor("prevCamRotX")
    double arcon$getPrevCamRotX();

    @Accessor("prevCamRotX")
    void arcon$setPrevCamRotX(double rx);

    @Accessor("prevCamRotY")
    double arcon$getPrevCamRotY();

    @Accessor("prevCamRotY")
    void arcon$setPrevCamRotY(double ry);

    /**
     * Runs LevelRenderer's own private applyFrustum with the supplied frustum.
     */
    @Invoker("applyFrustum")
    void arcon$invokeApplyFrustum(Frustum frustum);
}
