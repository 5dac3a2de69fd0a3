/* Stand-in for Ponder's PonderTagRegistrationHelper: registers Ponder tags and files components under them. */
package net.createmod.ponder.api.registration;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class PonderTagRegistrationHelper<T> {
    private final Function<T, ResourceLocation> keyGen;
    private final Map<ResourceLocation, TagInfo> tags;
    private final Map<ResourceLocation, Set<ResourceLocation>> tagComponents;

    public PonderTagRegistrationHelper(Function<T, ResourceLocation> keyGen, Map<ResourceLocation, TagInfo> tags,
                                       Map<ResourceLocation, Set<ResourceLocation>> tagComponents) {
        this.keyGen = keyGen;
        this.tags = tags;
        this.tagComponents = tagComponents;
    }

    public <S> PonderTagRegistrationHelper<S> withKeyFunction(Function<S, T> keyFunction) {
        return new PonderTagRegistrationHelper<>(keyFunction.andThen(keyGen), tags, tagComponents);
    }

    public TagBuilder registerTag(ResourceLocation id) { return new TagBuilder(id); }

    public TagAdder addToTag(ResourceLocation tag) { return new TagAdder(tag); }

    public final class TagBuilder {
        private final ResourceLocation id;
        private String title = "", description = "";
        private ItemLike icon, mainItem;
        private boolean inIndex;

        private TagBuilder(ResourceLocation id) { this.id = id; }

        public TagBuilder title(String title) {
            this.title = title;
            return this;
        }

        public TagBuilder description(String description) {
            this.description = description;
            return this;
        }

        public TagBuilder addToIndex() {
            inIndex = true;
            return this;
        }

        public TagBuilder item(ItemLike item, boolean useAsIcon, boolean useAsMainItem) {
            if (useAsIcon) icon = item;
            if (useAsMainItem) mainItem = item;
            return this;
        }

        public void register() { tags.put(id, new TagInfo(id, title, description, icon, mainItem, inIndex)); }
    }

    public final class TagAdder {
        private final ResourceLocation tag;

        private TagAdder(ResourceLocation tag) { this.tag = tag; }

        public TagAdder add(T component) {
            tagComponents.computeIfAbsent(tag, k -> new LinkedHashSet<>()).add(keyGen.apply(component));
            return this;
        }
    }

    public record TagInfo(ResourceLocation id, String title, String description, ItemLike icon, ItemLike mainItem,
                          boolean inIndex) {}
}
