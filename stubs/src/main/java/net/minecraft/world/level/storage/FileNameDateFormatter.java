/* Stand-in for Minecraft's FileNameDateFormatter: a date format that is safe in file names. */
package net.minecraft.world.level.storage;

import java.time.format.DateTimeFormatter;

public class FileNameDateFormatter {
    public static DateTimeFormatter create() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");
    }
}
