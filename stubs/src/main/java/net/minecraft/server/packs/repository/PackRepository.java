/* Stand-in for Minecraft's PackRepository: the data packs, here every data/ folder on the classpath (the game's and the mods'), always on, and on top of them the optional packs that its sources offer and that are enabled, in order. */
package net.minecraft.server.packs.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PathPackResources;

import org.jetbrains.annotations.Nullable;

public class PackRepository {
    private final RepositorySource[] sources;
    private final Map<String, Pack> available = new TreeMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(RepositorySource... sources) {
        this.sources = sources;
    }

    /** Asks the sources for their packs again; enabled packs that are gone are dropped. */
    public void reload() {
        available.clear();
        for (RepositorySource source : sources) source.loadPacks(pack -> available.put(pack.getId(), pack));
        selected.retainAll(available.keySet());
    }

    public Collection<String> getAvailableIds() {
        return Collections.unmodifiableSet(available.keySet());
    }

    /** The enabled packs' ids, lowest first. */
    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        // Ids keep the caller's order, minus unknown ones and repeats; unlike the game, this adds
        // no required packs and applies no positions.
        for (String id : ids) if (available.containsKey(id) && !selected.contains(id)) selected.add(id);
    }

    @Nullable
    public Pack getPack(String id) {
        return available.get(id);
    }

    /** Every data/<namespace>/<folder>/<path>.json on the classpath, by <namespace>:<path>. */
    public Map<ResourceLocation, JsonElement> listJson(String folder) {
        return listJson("data", folder);
    }

    /** Every <root>/<namespace>/<folder>/<path>.json on the classpath ("data" or, for the client, "assets"), then in each enabled pack, by <namespace>:<path>; later files replace earlier ones. */
    public Map<ResourceLocation, JsonElement> listJson(String root, String folder) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>();
        try {
            List<Path> dirs = new ArrayList<>();
            Enumeration<URL> roots = PackRepository.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) dirs.add(path(roots.nextElement().toURI()));
            for (String id : selected)
                if (available.get(id).open() instanceof PathPackResources pack && Files.isDirectory(pack.getRoot().resolve(root))) dirs.add(pack.getRoot().resolve(root));
            for (Path data : dirs) {
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                                String rel = dir.relativize(file).toString().replace('\\', '/');
                                try (Reader reader = Files.newBufferedReader(file)) {
                                    out.put(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""),
                                            rel.substring(0, rel.length() - 5)), JsonParser.parseReader(reader));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read data packs", e);
        }
        return out;
    }

    private static Path path(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) return Path.of(uri);
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Collections.emptyMap());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return fs.getPath(uri.getSchemeSpecificPart().substring(uri.getSchemeSpecificPart().indexOf("!/") + 1));
    }
}
