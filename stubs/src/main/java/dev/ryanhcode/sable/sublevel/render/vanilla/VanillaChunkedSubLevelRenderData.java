// Stand-in for Sable's VanillaChunkedSubLevelRenderData (not the real class): a sub-level's chunk meshes (plain).
package dev.ryanhcode.sable.sublevel.render.vanilla;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VanillaChunkedSubLevelRenderData {
    public void renderChunkedSubLevel(RenderType layer, ShaderInstance shader, Matrix4f modelView, double camX, double camY, double camZ) {
    }
}
