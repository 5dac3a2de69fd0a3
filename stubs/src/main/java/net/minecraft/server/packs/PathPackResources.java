/* Stand-in for Minecraft's PathPackResources: a pack that is a folder on disk. */
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.repository.Pack;

import org.jetbrains.annotations.Nullable;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    public Path getRoot() {
        return root;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Nullable
    @Override
    public InputStream getRootResource(String... path) throws IOException {
        // Parts are resolved without checks and the stream opens at once; the game's version
        // returns a supplier instead.
        Path file = root;
        for (String p : path) file = file.resolve(p);
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    public record PathResourcesSupplier(Path content) implements Pack.ResourcesSupplier {
        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(location, content);
        }
    }
}
