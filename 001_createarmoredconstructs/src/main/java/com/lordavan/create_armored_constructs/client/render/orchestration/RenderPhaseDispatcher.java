package com.lordavan.create_armored_constructs.client.render.orchestration;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.render.optics.OpticsChannel;
import com.lordavan.create_armored_constructs.client.render.optics.OpticsPipeline;
import com.lordavan.create_armored_constructs.client.render.optics.OpticsSurface;
import com.lordavan.create_armored_constructs.client.render.telemetry.RenderTelemetry;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Single render-pipeline entry point. Listens for
 * {@link RenderLevelStageEvent.Stage#AFTER_LEVEL} and dispatches the
 * two-phase pipeline cycle per channel:
 *
 * <pre>
 *   for each channel that needs an update (scheduler-bounded):
 *       pipeline.update(ctx)
 *   for each channel that's alive:
 *       bind surface FBO + viewport
 *       clear (if requested)
 *       pipeline.render(ctx)
 *   restore main RT / viewport / projection / modelview
 * </pre>
 *
 * <p><b>Failure isolation.</b>
 * Each channel's update and render is wrapped in try/catch so a single
 * misbehaving pipeline can't stall the others.
 */
@EventBusSubscriber(modid = "arcon", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class RenderPhaseDispatcher {

    private RenderPhaseDispatcher() {}

    private static final FrameBudgetScheduler SCHEDULER = new FrameBudgetScheduler();

    /** Mutable scheduler so the update cap can be tuned at runtime. */
    public static FrameBudgetScheduler scheduler() { return SCHEDULER; }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        // Telemetry frame counter once per stage event
        RenderTelemetry.get().onRenderPhaseDispatch();

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Collection<OpticsChannel> all = MonitorRenderManager.get().activeChannels();
        if (all.isEmpty()) return;

        long currentTick = mc.level.getGameTime();
        DeltaTracker delta = event.getPartialTick();

        // Phase 1 — updates (scheduler-bounded).
        List<OpticsChannel> toUpdate = SCHEDULER.selectChannelsForUpdate(all, currentTick);
        for (OpticsChannel ch : toUpdate) {
            try {
                ch.pipeline().update(new UpdateContextImpl(mc, ch.surface(), delta, currentTick));
                ch.markUpdated(currentTick);
                RenderTelemetry.get().onPipelineUpdated(ch.pipeline().id());
            } catch (Throwable t) {
                CreateArmoredConstructs.LOGGER.warn("optics pipeline update failed [{}]: {}",
                        ch.pipeline().id(), t.toString());
            }
        }

        // Phase 2 — render every channel onto its surface FBO, unthrottled.
        renderAll(mc, all, delta, currentTick);
    }

    private static void renderAll(Minecraft mc, Collection<OpticsChannel> channels,
                                  DeltaTracker delta, long currentTick) {
        RenderTarget mainTarget = mc.getMainRenderTarget();

        // Snapshot the state we mutate so we can restore it before returning
        // the frame to vanilla.
        Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        Matrix4f savedModelView = new Matrix4f(RenderSystem.getModelViewMatrix());
        Window window = mc.getWindow();
        int savedW = window.getWidth();
        int savedH = window.getHeight();

        try {
            for (OpticsChannel ch : channels) {
                OpticsSurface surface = ch.surface();
                if (!surface.isAlive()) continue;
                RenderTarget fbo = surface.framebuffer();
                if (fbo == null) continue;

                OpticsPipeline pipeline = ch.pipeline();
                try {
                    fbo.bindWrite(true);
                    RenderSystem.viewport(0, 0, fbo.width, fbo.height);
                    if (pipeline.clearFramebuffer()) {
                        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
                    }
                    pipeline.render(new RenderContextImpl(mc, surface, fbo, delta));
                    ch.markRendered(currentTick);
                    RenderTelemetry.get().onPipelineRendered(pipeline.id());
                } catch (Throwable t) {
                    // Don't let a failure in one pipeline stall the others.
                    CreateArmoredConstructs.LOGGER.warn("optics pipeline render failed [{}]: {}",
                            pipeline.id(), t.toString());
                }
            }
        } finally {
            mainTarget.bindWrite(true);
            RenderSystem.viewport(0, 0, savedW, savedH);
            RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
            RenderSystem.getModelViewMatrix().set(savedModelView);
        }
    }

    /* ===== context implementations ===== */

    private record UpdateContextImpl(Minecraft minecraft, OpticsSurface surface,
                                     DeltaTracker delta, long currentTickClient)
            implements OpticsPipeline.UpdateContext {}

    private record RenderContextImpl(Minecraft minecraft, OpticsSurface surface,
                                     RenderTarget target, DeltaTracker delta)
            implements OpticsPipeline.RenderContext {}
}
