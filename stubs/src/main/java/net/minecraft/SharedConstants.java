/* Stand-in for Minecraft's SharedConstants: the game version this stand-in plays (1.21.1). */
package net.minecraft;

public class SharedConstants {
    private static final Version VERSION = new Version("1.21.1", new DataVersion(3955));

    public static Version getCurrentVersion() {
        return VERSION;
    }

    public record Version(String getName, DataVersion getDataVersion) {
    }

    public record DataVersion(int getVersion) {
    }
}
