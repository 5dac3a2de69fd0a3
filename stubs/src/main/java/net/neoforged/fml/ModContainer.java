/*
 * Stand-in for FML's ModContainer: one loaded mod with its id, its own event bus, the configs it
 * registered and its extension points. Built by StandInLoader.
 */
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public class ModContainer {
    private final String modId;
    private final String version;
    private final String displayName;
    private final ModFileInfo modFile;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final List<Object> modInstances = new ArrayList<>();
    private final Map<Class<? extends IExtensionPoint>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();

    public ModContainer(String modId, String version, String displayName, ModFileInfo modFile, IEventBus eventBus) {
        this.modId = modId;
        this.version = version;
        this.displayName = displayName;
        this.modFile = modFile;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    /** The resource namespace, which is the mod id. */
    public String getNamespace() {
        return modId;
    }

    public String getVersion() {
        return version;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The mod file (classpath root) that holds this mod. */
    public ModFileInfo getModFile() {
        return modFile;
    }

    /** The mod's own bus; it only takes events that implement IModBusEvent. */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Registers a config under the default file name {@code <modid>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(new ModConfig(type, spec, this));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        registerConfig(new ModConfig(type, spec, this, fileName));
    }

    private void registerConfig(ModConfig config) {
        synchronized (configs) {
            configs.add(config);
        }
    }

    /** The configs registered so far, in registration order. */
    public List<ModConfig> getConfigs() {
        synchronized (configs) {
            return List.copyOf(configs);
        }
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, () -> extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? Optional.empty() : Optional.ofNullable((T) supplier.get());
    }

    /** The constructed @Mod instances of this mod (one per entry class). */
    public List<Object> getModInstances() {
        return Collections.unmodifiableList(modInstances);
    }

    /** Used by the loader when it has constructed an entry class. */
    public void addModInstance(Object instance) {
        modInstances.add(instance);
    }

    @Override
    public String toString() {
        return "ModContainer[" + modId + "]";
    }
}
