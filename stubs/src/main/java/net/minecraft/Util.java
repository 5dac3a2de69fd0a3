/* Stand-in for Minecraft's Util: a millisecond clock, and replacing a file safely, keeping the previous one as a backup. */
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class Util {
    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    /** Moves {@code current} to {@code backup} (replacing it) and then {@code latest} to {@code current}. */
    public static void safeReplaceFile(Path current, Path latest, Path backup) {
        try {
            if (Files.exists(current)) Files.move(current, backup, StandardCopyOption.REPLACE_EXISTING);
            Files.move(latest, current, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
