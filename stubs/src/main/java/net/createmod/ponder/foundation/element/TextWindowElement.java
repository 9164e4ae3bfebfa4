// Stand-in for Ponder's TextWindowElement (not the real class): keeps the text, colour and target
// point of a text overlay; nothing is drawn.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.minecraft.world.phys.Vec3;

public class TextWindowElement extends AnimatedSceneElementBase {
    private String text = "";
    private String sharedKey;
    private Object[] params = new Object[0];
    private PonderPalette color = PonderPalette.WHITE;
    private Vec3 pointAt;
    private int y;
    private boolean nearScene;
    private boolean keyframe;

    public String getText() { return text; }
    public String getSharedKey() { return sharedKey; }
    public Object[] getParams() { return params; }
    public PonderPalette getColor() { return color; }
    public Vec3 getPointAt() { return pointAt; }
    public boolean isNearScene() { return nearScene; }
    public boolean isKeyframe() { return keyframe; }
    public int getY() { return y; }

    public class Builder implements TextElementBuilder {
        @Override
        public TextElementBuilder colored(PonderPalette color) {
            TextWindowElement.this.color = color;
            return this;
        }

        @Override
        public TextElementBuilder pointAt(Vec3 vec) {
            TextWindowElement.this.pointAt = vec;
            return this;
        }

        @Override
        public TextElementBuilder independent(int y) {
            TextWindowElement.this.y = y;
            return this;
        }

        @Override
        public TextElementBuilder text(String defaultText) {
            TextWindowElement.this.text = defaultText;
            return this;
        }

        @Override
        public TextElementBuilder text(String defaultText, Object... params) {
            TextWindowElement.this.text = defaultText;
            TextWindowElement.this.params = params;
            return this;
        }

        @Override
        public TextElementBuilder sharedText(String key) {
            TextWindowElement.this.sharedKey = key;
            return this;
        }

        @Override
        public TextElementBuilder placeNearTarget() {
            TextWindowElement.this.nearScene = true;
            return this;
        }

        @Override
        public TextElementBuilder attachKeyFrame() {
            TextWindowElement.this.keyframe = true;
            return this;
        }

        public TextWindowElement element() {
            return TextWindowElement.this;
        }
    }
}
