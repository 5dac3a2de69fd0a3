/* Stand-in for NeoForge's RegisterRenderBuffersEvent: mod-bus event giving render types their own fixed buffer. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderBuffersEvent extends Event implements IModBusEvent {
    private final RenderBuffers buffers;

    public RegisterRenderBuffersEvent() { this(net.minecraft.client.Minecraft.getInstance().renderBuffers()); }

    public RegisterRenderBuffersEvent(RenderBuffers buffers) { this.buffers = buffers; }

    public void registerRenderBuffer(RenderType type) { buffers.registerFixed(type); }
}
