/*
 * Generates the English lang file for the mod's Ponder scenes. It loads the scenes into Ponder's
 * global index and collects the translation keys they provide for this mod's namespace.
 */
package com.syneza.create_riftborne.datagen;

import com.google.gson.JsonObject;
import com.syneza.create_riftborne.ponder.RiftbornePonderPlugin;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public class RiftbornePonderLangProvider implements DataProvider {
    private final PackOutput output;

    public RiftbornePonderLangProvider(PackOutput output) {
        this.output = output;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        PonderIndex.addPlugin(new RiftbornePonderPlugin());
        // registerAll must follow addPlugin, so that this plugin's scenes and their text are in
        // the index when lang is collected.
        PonderIndex.registerAll();
        // A TreeMap sorts the keys, so the JSON keeps the same order from run to run.
        Map<String, String> entries = new TreeMap<>();
        PonderIndex.getLangAccess().provideLang("create_riftborne", entries::put);
        JsonObject json = new JsonObject();
        entries.forEach(json::addProperty);
        return DataProvider.saveStable(cache, json, output.getOutputFolder().resolve("assets/create_riftborne_ponder/lang/en_us.json"));
    }

    @Override
    public String getName() {
        // The data generator rejects two providers with the same name, so this name must stay
        // unique.
        return "Riftborne Ponder Lang";
    }
}
