// Stand-in for Minecraft's (blaze3d) TextureTarget (not the real class): only what the arcon mod uses; no GL.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        resize(width, height, clearError);
    }
}
