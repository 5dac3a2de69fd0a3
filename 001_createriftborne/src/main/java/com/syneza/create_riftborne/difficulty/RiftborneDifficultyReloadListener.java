/*
 * Reads every JSON file under the riftborne_difficulty data directory of all packs, but apply
 * looks only at the entry keyed create_riftborne:settings. It then stores the result through the
 * package-private set. Each reload fully replaces the previous settings.
 */
package com.syneza.create_riftborne.difficulty;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.syneza.create_riftborne.CreateRiftborne;
import com.mojang.serialization.JsonOps;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads {@code data/create_riftborne/riftborne_difficulty/settings.json} from the
 * active datapacks on every (re)load, falling back to
 * {@link RiftborneDifficulty.Settings#DEFAULT} when no pack provides the file.
 *
 * <p>Parser errors are logged rather than thrown; if nothing usable can be
 * parsed the defaults are used.</p>
 */
public final class RiftborneDifficultyReloadListener extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();

    /**
     * The parent listener strips the directory and the .json extension, so this key matches
     * data/create_riftborne/riftborne_difficulty/settings.json; other files in that directory are
     * ignored.
     */
    private static final ResourceLocation SETTINGS = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne",
            "settings"
    );

    public RiftborneDifficultyReloadListener() {
        super(GSON, "riftborne_difficulty");
    }

    @Override
    protected void apply(
            Map<ResourceLocation, JsonElement> files,
            ResourceManager resourceManager,
            ProfilerFiller profiler) {
        JsonElement json = files.get(SETTINGS);
        // Resetting to DEFAULT here matters: once the pack providing the file is disabled, values
        // from an earlier reload do not linger.
        if (json == null) {
            RiftborneDifficulty.set(RiftborneDifficulty.Settings.DEFAULT);
            return;
        }

        // resultOrPartial logs each error and keeps a partial result if the codec produced one;
        // DEFAULT is used only when nothing could be decoded.
        RiftborneDifficulty.Settings settings =
                RiftborneDifficulty.Settings.CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(CreateRiftborne.LOGGER::warn)
                        .orElse(RiftborneDifficulty.Settings.DEFAULT);
        RiftborneDifficulty.set(settings);
    }
}
