/* Stand-in for FML's FMLLoadCompleteEvent, the load complete: the last lifecycle event, fired on every mod's bus once setup is done. */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    /** The loader sets the container of each mod as it posts the event to that mod's bus. */
    public FMLLoadCompleteEvent() {
    }

    public FMLLoadCompleteEvent(ModContainer container) {
        super(container);
    }
}
