// Stand-in for FML's FMLDedicatedServerSetupEvent (not the real class): posted on the mod bus by a loader.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    public FMLDedicatedServerSetupEvent() {
        this(null);
    }

    public FMLDedicatedServerSetupEvent(ModContainer container) {
        super(container);
    }
}
