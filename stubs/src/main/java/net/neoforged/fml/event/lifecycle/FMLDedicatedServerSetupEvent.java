/* Stand-in for FML's FMLDedicatedServerSetupEvent, the dedicated server setup: fired on every mod's bus after common setup, on a dedicated server only. */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    /** The loader sets the container of each mod as it posts the event to that mod's bus. */
    public FMLDedicatedServerSetupEvent() {
    }

    public FMLDedicatedServerSetupEvent(ModContainer container) {
        super(container);
    }
}
