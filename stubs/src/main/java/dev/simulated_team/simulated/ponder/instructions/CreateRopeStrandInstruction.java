// Stand-in for Simulated's CreateRopeStrandInstruction (not the real class): adds a rope strand to the scene (completes at once).
package dev.simulated_team.simulated.ponder.instructions;

import dev.simulated_team.simulated.ponder.elements.rope.RopeStrandElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;

public class CreateRopeStrandInstruction extends PonderInstruction {
    private final RopeStrandElement element;
    private boolean done;

    public CreateRopeStrandInstruction(RopeStrandElement element) {
        this.element = element;
    }

    public RopeStrandElement getElement() {
        return element;
    }

    @Override
    public boolean isComplete() {
        return done;
    }

    @Override
    public void reset(PonderScene scene) {
        done = false;
    }

    @Override
    public void tick(PonderScene scene) {
        done = true;
    }
}
