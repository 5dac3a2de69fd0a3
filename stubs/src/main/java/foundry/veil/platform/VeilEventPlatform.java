/* Stand-in for Veil's VeilEventPlatform: registers listeners called before each post-processing pipeline runs. */
package foundry.veil.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import foundry.veil.api.client.render.post.PostPipeline;

import net.minecraft.resources.ResourceLocation;

/**
 * A final class with one shared instance here, unlike Veil, where this type is an interface whose
 * instance the platform supplies.
 */
public final class VeilEventPlatform {
    public static final VeilEventPlatform INSTANCE = new VeilEventPlatform();
    private final List<PreVeilPostProcessing> pre = new CopyOnWriteArrayList<>();

    private VeilEventPlatform() {}

    public void preVeilPostProcessing(PreVeilPostProcessing listener) { pre.add(listener); }

    public void firePreVeilPostProcessing(ResourceLocation name, PostPipeline pipeline, PostPipeline.Context context) {
        for (PreVeilPostProcessing listener : pre) listener.preVeilPostProcessing(name, pipeline, context);
    }

    @FunctionalInterface
    public interface PreVeilPostProcessing {
        void preVeilPostProcessing(ResourceLocation name, PostPipeline pipeline, PostPipeline.Context context);
    }
}
