/* Stand-in for FML's ModLifecycleEvent: a mod-bus lifecycle event; while the loader posts it to a mod's bus, getContainer() is that mod. */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModLifecycleEvent extends Event implements IModBusEvent {
    private ModContainer container;

    protected ModLifecycleEvent() {
    }

    protected ModLifecycleEvent(ModContainer container) {
        this.container = container;
    }

    /** The mod whose bus is receiving the event now (null before the loader posts it). */
    public ModContainer getContainer() {
        return container;
    }

    /** Set by the loader before it posts the event to each mod's bus. */
    public void setContainer(ModContainer container) {
        this.container = container;
    }

    public String description() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return description();
    }
}
