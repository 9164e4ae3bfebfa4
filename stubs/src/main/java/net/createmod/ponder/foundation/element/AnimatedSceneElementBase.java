// Stand-in for Ponder's AnimatedSceneElementBase (not the real class): visibility and fade state.
package net.createmod.ponder.foundation.element;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.minecraft.world.phys.Vec3;

public abstract class AnimatedSceneElementBase implements AnimatedSceneElement {
    protected boolean visible = true;
    protected float fade = 1;
    protected float prevFade = 1;
    protected Vec3 fadeVec = Vec3.ZERO;

    @Override
    public boolean isVisible() { return visible; }

    @Override
    public void setVisible(boolean visible) { this.visible = visible; }

    @Override
    public void forceApplyFade(float fade) {
        this.prevFade = fade;
        this.fade = fade;
    }

    @Override
    public void setFade(float fade) {
        this.prevFade = this.fade;
        this.fade = fade;
    }

    @Override
    public void setFadeVec(Vec3 fadeVec) { this.fadeVec = fadeVec; }

    @Override
    public float getFade() { return fade; }
}
