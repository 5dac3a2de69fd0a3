/* Stand-in for FML's FMLCommonSetupEvent, the common setup: fired once on every mod's bus after registration and config loading. */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    /** The loader sets the container of each mod as it posts the event to that mod's bus. */
    public FMLCommonSetupEvent() {
    }

    public FMLCommonSetupEvent(ModContainer container) {
        super(container);
    }
}
