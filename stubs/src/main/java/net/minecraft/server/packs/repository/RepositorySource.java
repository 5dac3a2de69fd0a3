/* Stand-in for Minecraft's RepositorySource: offers packs to a pack repository. */
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
