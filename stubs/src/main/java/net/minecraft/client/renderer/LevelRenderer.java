// Stand-in for Minecraft's LevelRenderer (not the real class): keeps the camera bookkeeping fields the
// arcon mod's accessor reaches, the last culling frustum and counters for allChanged/renderLevel; no drawing.
package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class LevelRenderer implements AutoCloseable {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final RenderBuffers renderBuffers;
    @Nullable
    private ClientLevel level;
    private final SectionOcclusionGraph sectionOcclusionGraph = new SectionOcclusionGraph();
    private final ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections = new ObjectArrayList<>(10000);
    @Nullable
    private ViewArea viewArea;
    private int lastViewDistance = -1;
    private int lastCameraSectionX = Integer.MIN_VALUE;
    private int lastCameraSectionY = Integer.MIN_VALUE;
    private int lastCameraSectionZ = Integer.MIN_VALUE;
    private double prevCamX = Double.MIN_VALUE;
    private double prevCamY = Double.MIN_VALUE;
    private double prevCamZ = Double.MIN_VALUE;
    private double prevCamRotX = Double.MIN_VALUE;
    private double prevCamRotY = Double.MIN_VALUE;
    @Nullable
    private Frustum capturedFrustum;
    private Frustum cullingFrustum;
    private int allChangedCount;
    private int renderLevelCount;

    public LevelRenderer(Minecraft minecraft, EntityRenderDispatcher entityRenderDispatcher,
                         BlockEntityRenderDispatcher blockEntityRenderDispatcher, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.entityRenderDispatcher = entityRenderDispatcher;
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.renderBuffers = renderBuffers;
        this.cullingFrustum = new Frustum(new Matrix4f(), new Matrix4f());
    }

    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return getLightColor(level, level.getBlockState(pos), pos);
    }

    public static int getLightColor(BlockAndTintGetter level, BlockState state, BlockPos pos) {
        // Unlike vanilla, emissive-rendering states are not forced to full brightness here.
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        int emission = state.getLightEmission();
        if (block < emission) block = emission;
        return sky << 20 | block << 4;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        if (level != null) allChanged();
    }

    public void allChanged() {
        allChangedCount++;
        lastCameraSectionX = Integer.MIN_VALUE;
        lastCameraSectionY = Integer.MIN_VALUE;
        lastCameraSectionZ = Integer.MIN_VALUE;
        sectionOcclusionGraph.invalidate();
        visibleSections.clear();
    }

    public int getAllChangedCount() { return allChangedCount; }

    public void prepareCullFrustum(Vec3 cameraPosition, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        this.cullingFrustum = new Frustum(frustumMatrix, projectionMatrix);
        this.cullingFrustum.prepare(cameraPosition.x(), cameraPosition.y(), cameraPosition.z());
    }

    private void applyFrustum(Frustum frustum) {
        this.cullingFrustum = frustum;
    }

    public Frustum getFrustum() {
        return capturedFrustum != null ? capturedFrustum : cullingFrustum;
    }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
                            LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        renderLevelCount++;
        Vec3 pos = camera.getPosition();
        this.prevCamX = pos.x;
        this.prevCamY = pos.y;
        this.prevCamZ = pos.z;
        this.prevCamRotX = camera.getXRot();
        this.prevCamRotY = camera.getYRot();
    }

    public int getRenderLevelCount() { return renderLevelCount; }

    /**
     * Ignored here, as are both setSectionDirty methods; vanilla marks the affected sections for
     * rebuilding.
     */
    public void blockChanged(net.minecraft.world.level.BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {}

    public void setSectionDirtyWithNeighbors(int sectionX, int sectionY, int sectionZ) {}

    public int countRenderedSections() { return visibleSections.size(); }

    /**
     * Always true here; vanilla can report false while section rebuilds are still queued.
     */
    public boolean hasRenderedAllSections() { return true; }

    /**
     * Counts only visible sections here; vanilla returns the size of the whole view area.
     */
    public double getTotalSections() { return visibleSections.size(); }

    @Override
    public void close() {}
}
