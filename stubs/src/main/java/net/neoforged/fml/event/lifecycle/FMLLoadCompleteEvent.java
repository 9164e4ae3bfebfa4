// Stand-in for FML's FMLLoadCompleteEvent (not the real class): posted on the mod bus by a loader.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent() {
        this(null);
    }

    public FMLLoadCompleteEvent(ModContainer container) {
        super(container);
    }
}
