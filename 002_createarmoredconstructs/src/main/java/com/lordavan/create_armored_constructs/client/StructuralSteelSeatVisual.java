/*
 * Draws a seat block entity with instanced rendering: a fixed frame, a cushion raised to the block
 * entity's interpolated height, and an optional translucent preview cushion at a target height.
 * The constructor builds the frame and cushion once and places the frame for good. transform runs
 * from the constructor and on every frame. It moves the cushion when its height changes, and it
 * creates, moves or deletes the preview as previewing for this position starts and stops. Every
 * transform turns the model by the same yaw about the block centre, taken once from the block's
 * facing.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlock;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatBlockEntity;
import com.lordavan.create_armored_constructs.block.StructuralSteelSeatGeometry;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.core.Direction;

public final class StructuralSteelSeatVisual
        extends AbstractBlockEntityVisual<StructuralSteelSeatBlockEntity>
        implements SimpleDynamicVisual {
    private final TransformedInstance frame;
    private final TransformedInstance cushion;
    private final float rotation;
    private TransformedInstance preview;
    /**
     * Starting at NaN makes the first transform call always write the cushion transform, since no
     * real height has the same bit pattern.
     */
    private float lastCushionHeight = Float.NaN;

    public StructuralSteelSeatVisual(
            VisualizationContext context,
            StructuralSteelSeatBlockEntity be,
            float partialTick
    ) {
        super(context, be, partialTick);

        cushion = instancerProvider().instancer(
                InstanceTypes.TRANSFORMED,
                Models.partial(ArconBlockPartials.STRUCTURAL_STEEL_SEAT_ADJUSTABLE)
        ).createInstance();
        // The yaw must be set before transform is called at the end of the constructor, because
        // the cushion and the preview both use it.
        rotation = StructuralSteelSeatGeometry
                .orientation((Direction) blockState.getValue(StructuralSteelSeatBlock.FACING))
                .dynamicYawDegrees();
        frame = instancerProvider().instancer(
                InstanceTypes.TRANSFORMED,
                Models.partial(ArconBlockPartials.STRUCTURAL_STEEL_SEAT_MAIN)
        ).createInstance();
        // The frame never moves afterwards, so its transform is written only here.
        frame.setIdentityTransform()
                .translate(getVisualPosition())
                .center()
                .rotateYDegrees(rotation)
                .uncenter()
                .setChanged();
        relight(new FlatLit[]{frame, cushion});
        // Places the cushion, and any preview, before the first beginFrame call.
        transform(partialTick);
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        transform(context.partialTick());
    }

    private void transform(float partialTick) {
        float renderedHeight = blockEntity.getRenderedHeight(partialTick);
        // Comparing raw bits rather than using == keeps an unchanged NaN height from forcing a
        // rewrite every frame. It also skips the instance update entirely while the height is
        // steady.
        if (Float.floatToIntBits(renderedHeight) != Float.floatToIntBits(lastCushionHeight)) {
            lastCushionHeight = renderedHeight;
            cushion.setIdentityTransform()
                    .translate(getVisualPosition())
                    .center()
                    .rotateYDegrees(rotation)
                    .uncenter()
                    .translate(0.0F, renderedHeight / 16.0F, 0.0F)
                    .color(255, 255, 255, 255)
                    .setChanged();
        }

        // The preview instance exists only while previewing is active for this position, and it is
        // deleted as soon as previewing stops.
        boolean visible = StructuralSteelSeatClient.isPreviewing(blockEntity.getBlockPos());
        if (!visible) {
            if (preview != null) {
                preview.delete();
                preview = null;
            }
            return;
        }
        // The preview is created lazily and lit at once, because updateLight only relights a
        // preview that already exists.
        if (preview == null) {
            preview = instancerProvider().instancer(
                    InstanceTypes.TRANSFORMED,
                    Models.partial(ArconBlockPartials.STRUCTURAL_STEEL_SEAT_ADJUSTABLE_PREVIEW)
            ).createInstance();
            relight(new FlatLit[]{preview});
        }

        int target = StructuralSteelSeatClient.previewHeight(
                blockEntity.getBlockPos(), blockEntity.getHeightPixels());
        int alpha = StructuralSteelSeatClient.previewAlpha();
        // Unlike the cushion, the preview is rewritten every frame, because its target height and
        // alpha can change without the rendered height changing. After the same yaw and lift, it
        // is shrunk to 0.985 about its own centre.
        preview.setIdentityTransform()
                .translate(getVisualPosition())
                .center()
                .rotateYDegrees(rotation)
                .uncenter()
                .translate(0.0F, target / 16.0F, 0.0F)
                .center()
                .scale(0.985F)
                .uncenter()
                .color(255, 255, 255, alpha);
        preview.setChanged();
    }

    @Override
    public void updateLight(float partialTick) {
        relight(new FlatLit[]{frame, cushion});
        if (preview != null) {
            relight(new FlatLit[]{preview});
        }
    }

    /**
     * Deletes the preview only if one is live.
     */
    @Override
    protected void _delete() {
        frame.delete();
        cushion.delete();
        if (preview != null) {
            preview.delete();
        }
    }

    /**
     * The preview is left out, so only the frame and cushion show block-breaking cracks.
     */
    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        consumer.accept(frame);
        consumer.accept(cushion);
    }
}
