/* Stand-in for FML's ModConfig: one registered config of a mod, its type, spec and file name. */
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    /** Uses the default file name {@code <modid>-<type>.toml}. */
    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this(type, spec, container, defaultConfigName(type, container.getModId()));
    }

    public static String defaultConfigName(Type type, String modId) {
        return String.format(Locale.ROOT, "%s-%s.toml", modId, type.extension());
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    public String getFileName() {
        return fileName;
    }

    /** Where the file is read from: the config folder, {@code <gamedir>/config/<fileName>}. */
    public Path getFullPath() {
        // Every type, SERVER included, resolves against the config folder here, while NeoForge
        // reads server configs from the world's serverconfig folder instead.
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    @Override
    public String toString() {
        return "ModConfig[" + getModId() + ", " + type + ", " + fileName + "]";
    }
}
