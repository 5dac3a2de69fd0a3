/* Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event adding named HUD layers on top of the existing ones. */
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Offers only above-all placement, unlike NeoForge, which also places layers below all or beside a
 * named layer.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final LayeredDraw hud;
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public RegisterGuiLayersEvent() { this(net.minecraft.client.Minecraft.getInstance().hud); }

    public RegisterGuiLayersEvent(LayeredDraw hud) { this.hud = hud; }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalStateException("Layer already registered: " + id);
        hud.add(layer);
    }
}
