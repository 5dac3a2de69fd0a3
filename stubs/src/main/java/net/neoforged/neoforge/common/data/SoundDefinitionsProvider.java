/* Stand-in for NeoForge's SoundDefinitionsProvider: a data provider whose registerSounds gives each sound event its definition; running it writes them to assets/<modid>/sounds.json, each event as its sound names and subtitle. */
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public abstract class SoundDefinitionsProvider implements DataProvider {
    private final PackOutput output;
    private final String modId;
    private final Map<String, SoundDefinition> definitions = new LinkedHashMap<>();

    /**
     * The ExistingFileHelper is ignored in this stub, so no sound file is checked; NeoForge's
     * provider uses it to check that each referenced sound file exists.
     */
    protected SoundDefinitionsProvider(PackOutput output, String modId, ExistingFileHelper helper) {
        this.output = output;
        this.modId = modId;
    }

    public abstract void registerSounds();

    protected static SoundDefinition definition() {
        return SoundDefinition.definition();
    }

    protected static SoundDefinition.Sound sound(ResourceLocation name) {
        return SoundDefinition.Sound.sound(name);
    }

    protected void add(Supplier<SoundEvent> soundEvent, SoundDefinition definition) {
        add(soundEvent instanceof DeferredHolder<?, ?> holder ? holder.getId() : soundEvent.get().getLocation(), definition);
    }

    protected void add(ResourceLocation soundEvent, SoundDefinition definition) {
        if (definitions.put(soundEvent.getPath(), definition) != null) throw new IllegalStateException("Sound event " + soundEvent + " defined twice");
    }

    public Map<String, SoundDefinition> getDefinitions() {
        return Collections.unmodifiableMap(definitions);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        definitions.clear();
        registerSounds();
        JsonObject json = new JsonObject();
        definitions.forEach((name, definition) -> {
            JsonObject entry = new JsonObject();
            JsonArray sounds = new JsonArray();
            definition.sounds().forEach(sound -> sounds.add(sound.name().toString()));
            entry.add("sounds", sounds);
            if (definition.subtitle() != null) entry.addProperty("subtitle", definition.subtitle());
            json.add(name, entry);
        });
        return DataProvider.saveStable(output, json, this.output.getOutputFolder().resolve("assets/" + modId + "/sounds.json"));
    }

    @Override
    public String getName() {
        return "Sound Definitions: " + modId;
    }
}
