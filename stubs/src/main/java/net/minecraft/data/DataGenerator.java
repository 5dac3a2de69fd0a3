/* Stand-in for Minecraft's DataGenerator: the providers of a data run, run in turn into one output folder; a file whose bytes are unchanged is left alone. */
package net.minecraft.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataGenerator.class);
    private final PackOutput output;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.output = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return output;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    /** Runs each provider to its end, in the order they were added; stops at the first that fails. */
    public void run() {
        for (DataProvider provider : providers) {
            AtomicInteger files = new AtomicInteger(), changed = new AtomicInteger();
            CachedOutput cache = (path, data, hash) -> {
                files.incrementAndGet();
                if (Files.isRegularFile(path) && Arrays.equals(Files.readAllBytes(path), data)) return;
                changed.incrementAndGet();
                CachedOutput.NO_CACHE.writeIfNeeded(path, data, hash);
            };
            provider.run(cache).join();
            LOGGER.info("{}: {} files, {} changed", provider.getName(), files, changed);
        }
    }
}
