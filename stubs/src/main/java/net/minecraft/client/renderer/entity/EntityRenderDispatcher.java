// Stand-in for Minecraft's EntityRenderDispatcher (not the real class): keeps renderers per entity type
// and the render-shadow / hitbox flags; no drawing of its own.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public Camera camera;
    @Nullable
    public Entity crosshairPickEntity;
    private Level level;
    private boolean shouldRenderShadow = true;
    private boolean renderHitBoxes;

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRenderer<T> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public void prepare(Level level, Camera camera, Entity crosshairPickEntity) {
        this.level = level;
        this.camera = camera;
        this.crosshairPickEntity = crosshairPickEntity;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer != null) {
            poseStack.pushPose();
            poseStack.translate(x, y, z);
            // Only translates and calls the renderer; the game's dispatcher also applies the
            // render offset and draws shadows, flames and debug hitboxes.
            renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
            poseStack.popPose();
        }
    }

    public void setRenderShadow(boolean renderShadow) { this.shouldRenderShadow = renderShadow; }
    public boolean shouldRenderShadow() { return shouldRenderShadow; }
    public void setRenderHitBoxes(boolean debugRender) { this.renderHitBoxes = debugRender; }
    public boolean shouldRenderHitBoxes() { return renderHitBoxes; }
    public void setLevel(@Nullable Level level) { this.level = level; }
}
