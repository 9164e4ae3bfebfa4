// Stand-in for Minecraft's BlockEntityRenderDispatcher (not the real class): keeps the renderer made for
// each block entity type (from providers registered with it) and calls it in render.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final Font font;
    private final BlockRenderDispatcher blockRenderDispatcher;
    public Level level;
    public Camera camera;

    public BlockEntityRenderDispatcher(Font font, BlockRenderDispatcher blockRenderDispatcher) {
        this.font = font;
        this.blockRenderDispatcher = blockRenderDispatcher;
    }

    /** Builds and keeps the renderer for a type (what the renderer registration does in the real game). */
    public <T extends BlockEntity> BlockEntityRenderer<T> register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        Minecraft mc = Minecraft.getInstance();
        BlockEntityRenderer<T> renderer = provider.create(new BlockEntityRendererProvider.Context(this, blockRenderDispatcher,
                mc.getItemRenderer(), mc.getEntityRenderDispatcher(), font));
        renderers.put(type, renderer);
        return renderer;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }

    public void prepare(Level level, Camera camera) {
        this.level = level;
        this.camera = camera;
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer != null) {
            // Always draws at full brightness with no overlay and skips the view-distance test;
            // the game's dispatcher first checks shouldRender against the camera position and uses
            // the light at the block.
            renderer.render(blockEntity, partialTick, poseStack, bufferSource, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        }
    }

    public <E extends BlockEntity> boolean renderItem(E blockEntity, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null) return true;
        renderer.render(blockEntity, 0.0F, poseStack, bufferSource, packedLight, packedOverlay);
        return false;
    }

    public void setLevel(@Nullable Level level) { this.level = level; }
}
