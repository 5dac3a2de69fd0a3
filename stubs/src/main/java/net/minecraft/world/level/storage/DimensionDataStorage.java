/* Stand-in for Minecraft's DimensionDataStorage: loads saved data by name from <dimension>/data/<name>.dat and writes the dirty ones back. */
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = read(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    /** The data if it is cached or saved, else null (nothing is created). */
    @org.jetbrains.annotations.Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && Files.isRegularFile(folder.resolve(name + ".dat"))) {
            data = read(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = folder.resolve(name + ".dat");
        if (Files.isRegularFile(file)) {
            try {
                // The factory's DataFixTypes is never used here, so old data is not upgraded as
                // Minecraft does.
                return factory.deserializer().apply(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), registries);
            } catch (IOException | RuntimeException e) {
                LogUtils.getLogger().error("Error loading saved data: {}", name, e);
            }
        }
        return factory.constructor().get();
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag tag = new CompoundTag();
            // Only the data compound is written here; Minecraft also stores a DataVersion beside
            // it.
            tag.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(folder);
                NbtIo.writeCompressed(tag, folder.resolve(name + ".dat"));
                data.setDirty(false);
            } catch (IOException e) {
                LogUtils.getLogger().error("Could not save data {}", name, e);
            }
        });
    }
}
