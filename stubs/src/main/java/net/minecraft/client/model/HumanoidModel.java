// Stand-in for Minecraft's HumanoidModel (not the real class): the named body parts and pose flags;
// copyPropertiesTo copies the part poses like the real one. Rendering walks the parts (no cubes).
package net.minecraft.client.model;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::entityCutoutNoCull);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** A model with fresh empty parts (for hosts and tests). */
    public static <T extends LivingEntity> HumanoidModel<T> createEmpty() {
        java.util.Map<String, ModelPart> parts = new java.util.LinkedHashMap<>();
        for (String name : new String[]{"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            parts.put(name, new ModelPart());
        }
        return new HumanoidModel<>(new ModelPart(parts));
    }

    protected Iterable<ModelPart> headParts() { return ImmutableList.of(this.head); }

    protected Iterable<ModelPart> bodyParts() {
        return ImmutableList.of(this.body, this.rightArm, this.leftArm, this.rightLeg, this.leftLeg, this.hat);
    }

    /**
     * Only aims the head and copies it to the hat; Minecraft's also swings the limbs and applies
     * arm poses, crouching and swimming.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        this.head.xRot = headPitch * ((float) Math.PI / 180.0F);
        this.hat.copyFrom(this.head);
    }

    /**
     * Draws every part at full size even when young is set; Minecraft's shrinks the parts for a
     * young model.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        headParts().forEach(p -> p.render(poseStack, buffer, packedLight, packedOverlay, color));
        bodyParts().forEach(p -> p.render(poseStack, buffer, packedLight, packedOverlay, color));
    }

    @Override
    public void copyPropertiesTo(EntityModel<T> other) {
        super.copyPropertiesTo(other);
        if (other instanceof HumanoidModel<T> humanoid) {
            humanoid.leftArmPose = this.leftArmPose;
            humanoid.rightArmPose = this.rightArmPose;
            humanoid.crouching = this.crouching;
            humanoid.head.copyFrom(this.head);
            humanoid.hat.copyFrom(this.hat);
            humanoid.body.copyFrom(this.body);
            humanoid.rightArm.copyFrom(this.rightArm);
            humanoid.leftArm.copyFrom(this.leftArm);
            humanoid.rightLeg.copyFrom(this.rightLeg);
            humanoid.leftLeg.copyFrom(this.leftLeg);
        }
    }

    public void setAllVisible(boolean visible) {
        this.head.visible = visible;
        this.hat.visible = visible;
        this.body.visible = visible;
        this.rightArm.visible = visible;
        this.leftArm.visible = visible;
        this.rightLeg.visible = visible;
        this.leftLeg.visible = visible;
    }

    public enum ArmPose {
        EMPTY(false),
        ITEM(false),
        BLOCK(false),
        BOW_AND_ARROW(true),
        THROW_SPEAR(false),
        CROSSBOW_CHARGE(true),
        CROSSBOW_HOLD(true),
        SPYGLASS(false),
        TOOT_HORN(false),
        BRUSH(false);

        private final boolean twoHanded;

        ArmPose(boolean twoHanded) { this.twoHanded = twoHanded; }

        public boolean isTwoHanded() { return twoHanded; }
    }
}
