/*
 * The model drawn for a worn CVC helmet. NeoForge's armor layer asks the helmet item for it with
 * the humanoid armor model it has already posed from the wearer; this model takes the head pose
 * (and visibility) from that original at render time, so the helmet turns and bobs with the head.
 * The geometry keeps the vanilla helmet layout on a 64x32 sheet, a shell plus an outer overlay,
 * so the armor material's layer texture maps onto it.
 */
package com.lordavan.create_armored_constructs.client.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;

public final class CvcHelmetModel extends Model {
    /**
     * Baked once and shared: a new model is built for every armor render call, and each one only
     * poses this part right before drawing it on the render thread.
     */
    private static final ModelPart HELMET = createLayer().bakeRoot().getChild("helmet");

    private final HumanoidModel<?> original;

    public CvcHelmetModel(HumanoidModel<?> original) {
        super(RenderType::entityCutoutNoCull);
        this.original = original;
    }

    /**
     * The helmet part pivots where the head does. The shell sits 1 pixel off the head, and the
     * overlay half a pixel further out, as on a vanilla helmet.
     */
    private static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("helmet", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(1.0F))
                        .texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(1.5F)),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // The pose is read here rather than in the constructor so it is the one the layer set
        // for this very frame.
        HELMET.copyFrom(original.head);
        HELMET.visible = original.head.visible;
        HELMET.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
