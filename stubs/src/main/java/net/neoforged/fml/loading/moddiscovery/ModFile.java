/*
 * Stand-in for FML's ModFile: a classpath root (a folder of classes or a jar) that holds a mod's
 * META-INF/neoforge.mods.toml. findResource resolves a path inside it; for a jar, inside a zip file
 * system opened once and kept open.
 */
package net.neoforged.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ModFile {
    private final Path filePath;
    private FileSystem jarFileSystem;

    public ModFile(Path filePath) {
        this.filePath = filePath;
    }

    /** The folder or jar file. */
    public Path getFilePath() {
        return filePath;
    }

    public boolean isJar() {
        return Files.isRegularFile(filePath);
    }

    /** The path of a resource inside the mod file, made of the given segments; it may not exist. */
    public Path findResource(String... path) {
        if (path.length == 0) {
            throw new IllegalArgumentException("Missing path");
        }
        Path result = root();
        for (String segment : path) {
            result = result.resolve(segment);
        }
        return result;
    }

    private synchronized Path root() {
        if (!isJar()) {
            return filePath;
        }
        if (jarFileSystem == null) {
            try {
                jarFileSystem = FileSystems.newFileSystem(filePath, (ClassLoader) null);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot open " + filePath, e);
            }
        }
        return jarFileSystem.getPath("/");
    }

    @Override
    public String toString() {
        return "ModFile[" + filePath + "]";
    }
}
