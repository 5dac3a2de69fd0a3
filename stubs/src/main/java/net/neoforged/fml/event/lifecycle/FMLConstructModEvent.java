/* Stand-in for FML's FMLConstructModEvent, the construct: fired on every mod's bus by StandInLoader.loadMods once the mods are constructed and their subscribers registered. */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLConstructModEvent extends ParallelDispatchEvent {
    /** The loader sets the container of each mod as it posts the event to that mod's bus. */
    public FMLConstructModEvent() {
    }

    public FMLConstructModEvent(ModContainer container) {
        super(container);
    }
}
