/* Stand-in for Minecraft's LevelStorageSource: the folder that holds worlds, and access to one world's folder. */
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    public LevelStorageAccess createAccess(String levelId) throws IOException {
        Path dir = baseDir.resolve(levelId);
        Files.createDirectories(dir);
        return new LevelStorageAccess(dir);
    }

    public static class LevelStorageAccess {
        private final Path levelDirectory;

        LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
        }

        public Path getLevelPath(LevelResource resource) {
            return levelDirectory.resolve(resource.getId());
        }

        /** The overworld saves in the world folder itself, the nether and the end in DIM-1 and DIM1, others under dimensions/. */
        public Path getDimensionPath(ResourceKey<Level> dimension) {
            if (dimension == Level.OVERWORLD) return levelDirectory;
            if (dimension == Level.NETHER) return levelDirectory.resolve("DIM-1");
            if (dimension == Level.END) return levelDirectory.resolve("DIM1");
            return levelDirectory.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        }
    }
}
