// Stand-in for Minecraft's ModelPart (not the real class): a tree of parts keeping offset, rotation,
// scale and visibility; translateAndRotate applies the pose to a PoseStack like the real one. No cubes.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = new LinkedHashMap<>(children);
    }

    public ModelPart() {
        this(Map.of());
    }

    public PartPose storePose() { return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot); }

    public PartPose getInitialPose() { return initialPose; }

    public void setInitialPose(PartPose pose) { this.initialPose = pose; }

    public void resetPose() { loadPose(initialPose); }

    public void loadPose(PartPose pose) {
        this.x = pose.x; this.y = pose.y; this.z = pose.z;
        this.xRot = pose.xRot; this.yRot = pose.yRot; this.zRot = pose.zRot;
        this.xScale = 1.0F; this.yScale = 1.0F; this.zScale = 1.0F;
    }

    public void copyFrom(ModelPart part) {
        this.xScale = part.xScale; this.yScale = part.yScale; this.zScale = part.zScale;
        this.xRot = part.xRot; this.yRot = part.yRot; this.zRot = part.zRot;
        this.x = part.x; this.y = part.y; this.z = part.z;
    }

    public boolean hasChild(String name) { return children.containsKey(name); }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void addChild(String name, ModelPart part) { children.put(name, part); }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public void setRotation(float xRot, float yRot, float zRot) { this.xRot = xRot; this.yRot = yRot; this.zRot = zRot; }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, -1);
    }

    /**
     * skipDraw is never read here; in Minecraft's it skips only the part's own cubes.
     */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (!visible) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (ModelPart child : children.values()) child.render(poseStack, buffer, packedLight, packedOverlay, color);
        poseStack.popPose();
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F);
        if (this.xRot != 0.0F || this.yRot != 0.0F || this.zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(this.zRot, this.yRot, this.xRot));
        }
        if (this.xScale != 1.0F || this.yScale != 1.0F || this.zScale != 1.0F) {
            poseStack.scale(this.xScale, this.yScale, this.zScale);
        }
    }

    /**
     * Checks the children here; Minecraft's isEmpty checks the part's own cubes.
     */
    public boolean isEmpty() { return children.isEmpty(); }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void offsetPos(org.joml.Vector3f offset) { x += offset.x(); y += offset.y(); z += offset.z(); }

    public void offsetRotation(org.joml.Vector3f offset) { xRot += offset.x(); yRot += offset.y(); zRot += offset.z(); }

    public void offsetScale(org.joml.Vector3f offset) { xScale += offset.x(); yScale += offset.y(); zScale += offset.z(); }
}
