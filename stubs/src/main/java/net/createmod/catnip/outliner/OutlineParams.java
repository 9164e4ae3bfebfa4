// Stand-in for Catnip's Outline.OutlineParams (not the real class): keeps the parameters set on it.
package net.createmod.catnip.outliner;

import net.createmod.catnip.render.BindableTexture;
import net.createmod.catnip.theme.Color;
import net.minecraft.core.Direction;

public class OutlineParams {
    protected int rgb = 0xFFFFFFFF;
    protected float lineWidth = 1 / 32f;
    protected boolean disableCull;
    protected boolean disableLineNormals;
    protected boolean fadeLineWidth;
    protected BindableTexture faceTexture;
    protected BindableTexture highlightedFaceTexture;
    protected Direction highlightedFace;
    protected int lightmap = 0xF000F0;
    public float alpha = 1;

    public OutlineParams colored(int color) {
        this.rgb = color;
        return this;
    }

    public OutlineParams colored(Color color) {
        this.rgb = color.getRGB();
        return this;
    }

    public OutlineParams lineWidth(float width) {
        this.lineWidth = width;
        return this;
    }

    public OutlineParams withFaceTexture(BindableTexture texture) {
        this.faceTexture = texture;
        return this;
    }

    public OutlineParams clearTextures() {
        return withFaceTextures(null, null);
    }

    public OutlineParams withFaceTextures(BindableTexture texture, BindableTexture highlightTexture) {
        this.faceTexture = texture;
        this.highlightedFaceTexture = highlightTexture;
        return this;
    }

    public OutlineParams highlightFace(Direction face) {
        this.highlightedFace = face;
        return this;
    }

    public OutlineParams disableLineNormals() {
        this.disableLineNormals = true;
        return this;
    }

    public OutlineParams disableCull() {
        this.disableCull = true;
        return this;
    }

    public OutlineParams lightmap(int light) {
        this.lightmap = light;
        return this;
    }

    public int getColor() { return rgb; }
    public float getLineWidth() { return lineWidth; }
    public BindableTexture getFaceTexture() { return faceTexture; }
    public Direction getHighlightedFace() { return highlightedFace; }
    public boolean areLineNormalsDisabled() { return disableLineNormals; }
}
