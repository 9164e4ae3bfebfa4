// Stand-in for Sable's VanillaSubLevelRenderDispatcher (not the real class): draws sub-levels after the world sections (plain).
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import org.joml.Matrix4f;

public class VanillaSubLevelRenderDispatcher {
    public void renderAfterSections(Iterable<?> subLevels, double cameraX, double cameraY, double cameraZ,
                                    Matrix4f modelView, Matrix4f projection, float partialTicks) {
    }
}
