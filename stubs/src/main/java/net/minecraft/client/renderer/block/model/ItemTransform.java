// Stand-in for Minecraft's ItemTransform (not the real class): rotation (degrees), translation and scale
// applied to a PoseStack like the real one.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));
    public final Vector3f rotation;
    public final Vector3f translation;
    public final Vector3f scale;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = new Vector3f(rotation);
        this.translation = new Vector3f(translation);
        this.scale = new Vector3f(scale);
    }

    public void apply(boolean leftHand, PoseStack poseStack) {
        if (this == NO_TRANSFORM) return;
        float rx = rotation.x(), ry = rotation.y(), rz = rotation.z();
        float tx = translation.x();
        if (leftHand) {
            ry = -ry;
            rz = -rz;
            tx = -tx;
        }
        poseStack.translate(tx, translation.y(), translation.z());
        poseStack.mulPose(new Quaternionf().rotationXYZ(rx * ((float) Math.PI / 180F), ry * ((float) Math.PI / 180F), rz * ((float) Math.PI / 180F)));
        poseStack.scale(scale.x(), scale.y(), scale.z());
    }
}
