/* Stand-in for FML's ModFileInfo: one parsed META-INF/neoforge.mods.toml and the mod file (classpath root) that holds it. */
package net.neoforged.fml.loading.moddiscovery;

import java.util.List;

public final class ModFileInfo {
    private final ModFile file;
    private final List<String> modIds;
    private final List<String> mixinConfigs;
    private final String license;

    public ModFileInfo(ModFile file, List<String> modIds, List<String> mixinConfigs, String license) {
        this.file = file;
        this.modIds = List.copyOf(modIds);
        this.mixinConfigs = List.copyOf(mixinConfigs);
        this.license = license;
    }

    public ModFile getFile() {
        return file;
    }

    /** The ids of the mods declared in this file, in declaration order. */
    public List<String> getModIds() {
        return modIds;
    }

    /** The mixin configs the file lists under [[mixins]]. */
    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }

    public String getLicense() {
        return license;
    }

    @Override
    public String toString() {
        return "ModFileInfo" + modIds + "@" + file.getFilePath();
    }
}
