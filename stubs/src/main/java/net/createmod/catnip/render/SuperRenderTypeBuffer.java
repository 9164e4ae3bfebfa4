// Stand-in for Catnip's SuperRenderTypeBuffer (not the real interface): only what the arcon mod uses.
package net.createmod.catnip.render;

import net.minecraft.client.renderer.MultiBufferSource;

public interface SuperRenderTypeBuffer extends MultiBufferSource {
    void draw();
}
