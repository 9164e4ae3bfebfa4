// Stand-in for Flywheel's TransformStack (not the real interface): only what the arcon mod uses.
package dev.engine_room.flywheel.lib.transform;

import com.mojang.blaze3d.vertex.PoseStack;

public interface TransformStack<Self extends TransformStack<Self>> extends Transform<Self> {
    Self pushPose();

    Self popPose();

    static PoseTransformStack of(PoseStack stack) {
        return new PoseTransformStack(stack);
    }
}
