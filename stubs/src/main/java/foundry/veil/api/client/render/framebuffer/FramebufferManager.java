/* Stand-in for Veil's FramebufferManager: named framebuffers that pipelines read and write. */
package foundry.veil.api.client.render.framebuffer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;


public class FramebufferManager {
    private final Map<ResourceLocation, AdvancedFbo> framebuffers = new HashMap<>();

    public void setFramebuffer(ResourceLocation id, AdvancedFbo framebuffer) { framebuffers.put(id, framebuffer); }
}
