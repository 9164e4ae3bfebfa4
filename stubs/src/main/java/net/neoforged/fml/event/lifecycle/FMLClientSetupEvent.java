// Stand-in for FML's FMLClientSetupEvent (not the real class): posted on the mod bus by a loader.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
        this(null);
    }

    public FMLClientSetupEvent(ModContainer container) {
        super(container);
    }
}
