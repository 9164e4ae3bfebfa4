// Stand-in for Ponder's DelayInstruction (not the real class): a blocking wait.
package net.createmod.ponder.foundation.instruction;

public class DelayInstruction extends TickingInstruction {
    public DelayInstruction(int ticks) {
        super(true, ticks);
    }
}
