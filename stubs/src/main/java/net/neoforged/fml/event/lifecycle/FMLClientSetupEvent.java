/* Stand-in for FML's FMLClientSetupEvent, the client setup: fired on every mod's bus after common setup, on the client side only. */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    /** The loader sets the container of each mod as it posts the event to that mod's bus. */
    public FMLClientSetupEvent() {
    }

    public FMLClientSetupEvent(ModContainer container) {
        super(container);
    }
}
