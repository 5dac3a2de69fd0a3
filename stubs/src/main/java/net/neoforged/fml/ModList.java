/* Stand-in for FML's ModList: the mods the stand-in loader found, kept in step with StandInLoader. */
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

import org.jetbrains.annotations.Nullable;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Ids that are always present: the game and the mod loader themselves (their stand-ins). */
    private static final Set<String> PLATFORM_IDS = Set.of("minecraft", "neoforge");

    private final Map<String, ModFileInfo> filesById = new LinkedHashMap<>();
    private final Map<String, ModContainer> containersById = new LinkedHashMap<>();
    private final List<ModContainer> sorted = new ArrayList<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** True for every mod found on the classpath (known before the mods are constructed) and for minecraft/neoforge. */
    public synchronized boolean isLoaded(String modId) {
        return PLATFORM_IDS.contains(modId) || filesById.containsKey(modId);
    }

    /** The file (classpath root) of a mod, or null when no such mod was found. */
    @Nullable
    public synchronized ModFileInfo getModFileById(String modId) {
        return filesById.get(modId);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containersById.get(modId));
    }

    /** The containers in load order. */
    public synchronized List<ModContainer> getSortedMods() {
        return List.copyOf(sorted);
    }

    public synchronized int size() {
        return filesById.size();
    }

    /** Called by the loader for every mod it discovered, before any is constructed. */
    public synchronized void addDiscovered(String modId, ModFileInfo file) {
        filesById.put(modId, file);
    }

    /** Called by the loader for every container it built, in load order. */
    public synchronized void addContainer(ModContainer container) {
        containersById.put(container.getModId(), container);
        sorted.add(container);
    }
}
