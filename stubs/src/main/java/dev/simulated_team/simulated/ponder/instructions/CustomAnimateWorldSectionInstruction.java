// Stand-in for Simulated's CustomAnimateWorldSectionInstruction (not the real class): drives a world section from 0 to a target over some ticks through a setter.
package dev.simulated_team.simulated.ponder.instructions;

import java.util.function.BiConsumer;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Function;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.world.phys.Vec3;

public class CustomAnimateWorldSectionInstruction extends PonderInstruction {
    protected final ElementLink<WorldSectionElement> link;
    protected final Vec3 target;
    protected final int totalTicks;
    protected final BiConsumer<WorldSectionElement, Vec3> setter;
    protected final Function<WorldSectionElement, Vec3> getter;
    protected final DoubleUnaryOperator easing;
    protected int remainingTicks;

    public CustomAnimateWorldSectionInstruction(ElementLink<WorldSectionElement> link, Vec3 target, int ticks,
                                                BiConsumer<WorldSectionElement, Vec3> setter,
                                                Function<WorldSectionElement, Vec3> getter,
                                                DoubleUnaryOperator easing) {
        this.link = link;
        this.target = target;
        this.totalTicks = Math.max(1, ticks);
        this.remainingTicks = this.totalTicks;
        this.setter = setter;
        this.getter = getter;
        this.easing = easing;
    }

    @Override
    public boolean isComplete() {
        return remainingTicks <= 0;
    }

    @Override
    public void reset(PonderScene scene) {
        remainingTicks = totalTicks;
    }

    @Override
    public void tick(PonderScene scene) {
        if (remainingTicks <= 0) return;
        remainingTicks--;
        double t = easing.applyAsDouble((totalTicks - remainingTicks) / (double) totalTicks);
        Vec3 value = target.scale(t);
        scene.runWith(link, element -> setter.accept(element, value));
    }
}
