/*
 * Stand-in for NeoForge's data run: loads the mods as the loader does (client side), fires the
 * registration events, then posts GatherDataEvent on every mod bus with a DataGenerator whose
 * output root is the first argument (default 001_createriftborne/src/generated/resources, from the
 * project root), client and server data both included, an ExistingFileHelper and a lookup of the
 * stand-in registries; then runs every provider the mods added, in order, and writes their files.
 */
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.registries.RegistryManager;

public final class DataRun {
    private DataRun() {
    }

    public static void main(String[] args) {
        Path out = Path.of(args.length > 0 ? args[0] : "001_createriftborne/src/generated/resources").toAbsolutePath().normalize();
        Blocks.bootstrap();
        StandInLoader.loadMods(Dist.CLIENT);
        RegistryManager.postRegisterEvents(StandInLoader::postModEvent);
        DataGenerator generator = new DataGenerator(out);
        StandInLoader.postModEvent(new GatherDataEvent(generator, new ExistingFileHelper(),
                CompletableFuture.completedFuture(HolderLookup.Provider.STATIC), true, true));
        generator.run();
        System.out.println("Data run written to " + out);
        System.exit(0);
    }
}
