/*
 * Reads and writes a SharedOccupancyContainer's NBT as a compressed file named after the
 * container, inside a folder of the world directory. Saving writes a temporary file first and then
 * swaps it in, keeping the previous file as a .dat_old copy. Loading tries the main file, then
 * falls back to the .dat_old copy, and hands whichever tag it finds to container.load. Failures
 * are logged and never thrown to the caller.
 */
package dev.egg.dimensionalsable.storage;

import com.mojang.datafixers.DataFixer;

import dev.egg.dimensionalsable.DimensionalSable;
import dev.egg.dimensionalsable.SharedOccupancyContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.storage.FileNameDateFormatter;
import net.minecraft.world.level.storage.LevelStorageSource;

public class SharedOccupancyDataStorage {

    private final File occupancyDir;
    protected final DataFixer fixerUpper;
    private static final DateTimeFormatter FORMATTER = FileNameDateFormatter.create();

    public SharedOccupancyDataStorage(LevelStorageSource.LevelStorageAccess storageSource, DataFixer fixerUpper) {
        this.fixerUpper = fixerUpper;

        // The folder is created here if absent, so save's temp file always has a directory to go
        // into.
        this.occupancyDir = storageSource.getLevelPath(SharedOccupancyContainer.SHARED_OCCUPANCY_DIR).toFile();
        occupancyDir.mkdirs();
    }

    public void save(SharedOccupancyContainer container) {
        try {
            final CompoundTag tag = container.save();

            final Path path = this.occupancyDir.toPath();
            // The temp file gets a generated middle part between "name-" and ".dat", so a failed
            // write never touches the main file.
            final Path tmpPath = Files.createTempFile(path, container.getName() + "-", ".dat");
            NbtIo.writeCompressed(tag, tmpPath);

            final Path mainPath = path.resolve(container.getName() + ".dat");
            final Path backupPath = path.resolve(container.getName() + ".dat_old");
            // Util.safeReplaceFile moves the previous name.dat to name.dat_old and moves the temp
            // file to name.dat. The load fallback relies on that old copy.
            Util.safeReplaceFile(mainPath, tmpPath, backupPath);
        } catch (Exception exception) {
            // Any exception, including one from container.save, is swallowed here, so callers
            // can't tell that a save failed.
            DimensionalSable.LOGGER.warn("Failed to save shared container data for {}", container.getName());
        }
    }

    private void backup(SharedOccupancyContainer container) {
        final Path path = this.occupancyDir.toPath();
        final Path source = path.resolve(container.getName() + ".dat");
        // The timestamp uses the game's file-name date formatter, so backups made at different
        // times get distinct names. REPLACE_EXISTING covers two backups that format to the same
        // name.
        final Path target = path.resolve(container.getName() + "_corrupted_" + LocalDateTime.now().format(FORMATTER) + ".dat");
        if (Files.isRegularFile(source)) {
            try {
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            } catch (Exception exception) {
                DimensionalSable.LOGGER.warn("Failed to copy the shared container .dat file for {}", container.getName(), exception);
            }
        }
    }


    /**
     * The suffix selects the file, either .dat or .dat_old. Returns empty when the file is
     * missing, isn't a regular file, or fails to read. NbtAccounter.unlimitedHeap puts no size
     * limit on the read.
     */
    private Optional<CompoundTag> load(SharedOccupancyContainer container, String suffix) {
        final File file = new File(this.occupancyDir, container.getName() + suffix);
        if (file.exists() && file.isFile()) {
            try {
                return Optional.of(NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap()));
            } catch (Exception exception) {
                DimensionalSable.LOGGER.warn("Failed to load shared container data for {}", container.getName());
            }
        }

        return Optional.empty();
    }

    public Optional<CompoundTag> load(SharedOccupancyContainer container) {
        Optional<CompoundTag> optional = this.load(container, ".dat");
        if (optional.isEmpty()) {
            // Copies the main file aside as a _corrupted_ backup whenever it couldn't be loaded. A
            // missing file makes no copy, because backup checks that it exists.
            this.backup(container);
        }

        // container.load runs only on a tag that was actually read. If both files fail, the
        // container is left unchanged and the method returns empty.
        return optional.or(() -> this.load(container, ".dat_old")).map(compoundTag -> {
            container.load(compoundTag);
            return compoundTag;
        });
    }
}
