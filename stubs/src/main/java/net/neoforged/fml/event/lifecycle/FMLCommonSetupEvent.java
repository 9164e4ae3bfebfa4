// Stand-in for FML's FMLCommonSetupEvent (not the real class): posted on the mod bus by a loader.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
        this(null);
    }

    public FMLCommonSetupEvent(ModContainer container) {
        super(container);
    }
}
