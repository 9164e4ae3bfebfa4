// Stand-in for Create's PartialItemModelRenderer (not the real class): keeps what it is asked to
// render; nothing is drawn.
package com.simibubi.create.foundation.item.render;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class PartialItemModelRenderer {
    private ItemStack stack;
    private ItemDisplayContext transformType;
    private PoseStack ms;
    private MultiBufferSource buffer;
    private int overlay;
    private final List<BakedModel> rendered = new ArrayList<>();

    public static PartialItemModelRenderer of(ItemStack stack, ItemDisplayContext transformType, PoseStack ms,
                                              MultiBufferSource buffer, int overlay) {
        PartialItemModelRenderer renderer = new PartialItemModelRenderer();
        renderer.stack = stack;
        renderer.transformType = transformType;
        renderer.ms = ms;
        renderer.buffer = buffer;
        renderer.overlay = overlay;
        return renderer;
    }

    public void render(BakedModel model, int light) {
        // Only records the model, dropping the light value and drawing nothing; Create's renderer
        // draws the model's quads into the buffer.
        rendered.add(model);
    }

    public void render(BakedModel model, RenderType type, int light) {
        rendered.add(model);
    }

    public List<BakedModel> getRendered() {
        return rendered;
    }

    public ItemStack getStack() {
        return stack;
    }

    public ItemDisplayContext getTransformType() {
        return transformType;
    }
}
