/*
 * Stand-in for FML's FMLPaths: the game folder and the folders under it. The game folder is set by
 * the host through loadAbsolutePaths, or by the system property standin.gameDir, and is otherwise
 * the folder "run" under the working directory. get() creates the folder when it is missing.
 */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private static volatile Path gameDir;

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Sets the game folder that every path here lies under. */
    public static void loadAbsolutePaths(Path rootPath) {
        gameDir = rootPath.toAbsolutePath().normalize();
    }

    private static Path gameDir() {
        Path dir = gameDir;
        if (dir == null) {
            String prop = System.getProperty("standin.gameDir");
            dir = (prop != null && !prop.isBlank() ? Paths.get(prop) : Paths.get("run")).toAbsolutePath().normalize();
            gameDir = dir;
        }
        return dir;
    }

    /** The absolute folder, created if it does not exist yet. */
    public Path get() {
        Path path = relative.isEmpty() ? gameDir() : gameDir().resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + path, e);
        }
        return path;
    }
}
