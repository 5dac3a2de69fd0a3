/* Stand-in for Minecraft's PackResources: the files of one pack. */
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.Nullable;

public interface PackResources extends AutoCloseable {
    /** The file at the path inside the pack root (e.g. "pack.mcmeta"), or null if absent. */
    @Nullable
    InputStream getRootResource(String... path) throws IOException;

    PackLocationInfo location();

    @Override
    default void close() {
    }
}
