/* Stand-in for Minecraft's PreparableReloadListener: reloads its state when the packs (re)load. */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    default String getName() {
        return getClass().getSimpleName();
    }
}
