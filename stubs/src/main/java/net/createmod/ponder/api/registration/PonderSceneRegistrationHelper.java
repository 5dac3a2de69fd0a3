/* Stand-in for Ponder's PonderSceneRegistrationHelper: files storyboards under the ids of the components they explain. */
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

public final class PonderSceneRegistrationHelper<T> {
    private final String namespace;
    private final Function<T, ResourceLocation> keyGen;
    private final Map<ResourceLocation, List<StoryBoardEntry>> scenes;

    public PonderSceneRegistrationHelper(String namespace, Function<T, ResourceLocation> keyGen,
                                         Map<ResourceLocation, List<StoryBoardEntry>> scenes) {
        this.namespace = namespace;
        this.keyGen = keyGen;
        this.scenes = scenes;
    }

    public <S> PonderSceneRegistrationHelper<S> withKeyFunction(Function<S, T> keyFunction) {
        return new PonderSceneRegistrationHelper<>(namespace, keyFunction.andThen(keyGen), scenes);
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (T component : components) ids.add(keyGen.apply(component));
        return new MultiSceneBuilder(ids);
    }

    public StoryBoardEntry addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard) {
        ResourceLocation id = keyGen.apply(component);
        StoryBoardEntry entry = new StoryBoardEntry(namespace, id,
                ResourceLocation.fromNamespaceAndPath(namespace, schematicPath), storyBoard);
        scenes.computeIfAbsent(id, k -> new ArrayList<>()).add(entry);
        return entry;
    }

    public final class MultiSceneBuilder {
        private final List<ResourceLocation> components;

        private MultiSceneBuilder(List<ResourceLocation> components) { this.components = components; }

        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
            for (ResourceLocation id : components)
                scenes.computeIfAbsent(id, k -> new ArrayList<>()).add(new StoryBoardEntry(namespace, id,
                        ResourceLocation.fromNamespaceAndPath(namespace, schematicPath), storyBoard));
            return this;
        }
    }

    @FunctionalInterface
    public interface PonderStoryBoard {
        void program(SceneBuilder scene, SceneBuildingUtil util);
    }

    /** One storyboard filed under a component: the owning namespace, the component id and the schematic. */
    public record StoryBoardEntry(String namespace, ResourceLocation component, ResourceLocation schematic,
                                  PonderStoryBoard board) {}
}
