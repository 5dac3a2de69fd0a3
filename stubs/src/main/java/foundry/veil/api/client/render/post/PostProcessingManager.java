/* Stand-in for Veil's PostProcessingManager: the loaded post pipelines and which of them are switched on; running one notifies the listeners. */
package foundry.veil.api.client.render.post;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import foundry.veil.platform.VeilEventPlatform;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class PostProcessingManager {
    private final Map<ResourceLocation, PostPipeline> pipelines = new LinkedHashMap<>();
    private final Set<ResourceLocation> active = new LinkedHashSet<>();

    /** Makes a pipeline available by id (no shader files are read here). */
    public void load(ResourceLocation id, PostPipeline pipeline) { pipelines.put(id, pipeline); }

    @Nullable
    public PostPipeline getPipeline(ResourceLocation id) { return pipelines.get(id); }

    public boolean add(ResourceLocation id) { return active.add(id); }

    public boolean remove(ResourceLocation id) { return active.remove(id); }

    public boolean isActive(ResourceLocation id) { return active.contains(id); }

    public void runPipeline(PostPipeline pipeline, boolean clearBuffers) {
        ResourceLocation id = null;
        for (Map.Entry<ResourceLocation, PostPipeline> e : pipelines.entrySet()) {
            if (e.getValue() == pipeline) id = e.getKey();
        }
        VeilEventPlatform.INSTANCE.firePreVeilPostProcessing(id, pipeline, new PostPipeline.Context() {});
    }
}
