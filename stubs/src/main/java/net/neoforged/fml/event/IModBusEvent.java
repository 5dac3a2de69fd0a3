/* Stand-in for FML's IModBusEvent: marks events that belong on a mod's own event bus rather than on NeoForge.EVENT_BUS. */
package net.neoforged.fml.event;

public interface IModBusEvent {
}
