// Stand-in for Ponder's FadeOutOfSceneInstruction (not the real class): fades an element out and
// hides it once done.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.Direction;

public class FadeOutOfSceneInstruction<T extends AnimatedSceneElement> extends TickingInstruction {
    private final Direction fadeOutTo;
    private final ElementLink<T> link;

    public FadeOutOfSceneInstruction(int fadeOutTicks, Direction fadeOutTo, ElementLink<T> link) {
        super(false, fadeOutTicks + 1);
        this.fadeOutTo = fadeOutTo == null ? null : fadeOutTo.getOpposite();
        this.link = link;
    }

    /**
     * Only returned here; the stub sets no fade vector, unlike Ponder, which derives one from it
     * on the first tick.
     */
    public Direction getFadeOutTo() {
        return fadeOutTo;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        T element = scene.resolve(link);
        if (element == null) return;
        float fade = totalTicks <= 1 ? 0 : (float) remainingTicks / totalTicks;
        element.setFade(fade);
        if (remainingTicks == 0) {
            element.setVisible(false);
            element.setFade(0);
        }
    }
}
