/*
 * Part of the stand-in mod loader: finds every META-INF/neoforge.mods.toml on the classpath and
 * parses it with night-config (NeoForge's layout: top-level modLoader/loaderVersion/license,
 * [[mods]] with modId, [[mixins]] with config, [[dependencies.<modid>]] with modId/type/ordering/side).
 * Used by both StandInLoader and MixinAgent.
 */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

final class ModsToml {
    static final String LOCATION = "META-INF/neoforge.mods.toml";

    /** One [[dependencies.<modid>]] entry. */
    record Dependency(String modId, String type, String ordering, String side) {
        boolean loadsBefore() {
            // NeoForge's ordering BEFORE means the dependency loads after this mod; anything else
            // (AFTER, NONE or missing) lets the dependency load first here.
            return !"BEFORE".equalsIgnoreCase(ordering);
        }
    }

    /** One [[mods]] entry. */
    record DeclaredMod(String modId, String version, String displayName, List<Dependency> dependencies) {
    }

    /** One neoforge.mods.toml with the classpath root (folder or jar) that holds it. */
    record Found(URL url, Path root, String license, List<DeclaredMod> mods, List<String> mixinConfigs) {
    }

    private ModsToml() {
    }

    /** Every neoforge.mods.toml visible to the given loaders, once each, in classpath order. */
    static List<Found> discover(ClassLoader... loaders) {
        Map<String, URL> urls = new LinkedHashMap<>();
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            try {
                Enumeration<URL> e = loader.getResources(LOCATION);
                while (e.hasMoreElements()) {
                    URL url = e.nextElement();
                    urls.putIfAbsent(url.toExternalForm(), url);
                }
            } catch (IOException ex) {
                throw new UncheckedIOException("Cannot list " + LOCATION, ex);
            }
        }
        List<Found> result = new ArrayList<>();
        for (URL url : urls.values()) {
            result.add(parse(url));
        }
        return result;
    }

    static Found parse(URL url) {
        CommentedConfig config;
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(reader);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot parse " + url + ": " + e.getMessage(), e);
        }
        // A missing license gives an empty string in this stub, where FML rejects a mods.toml that
        // has no license.
        String license = string(config, "license", "");

        List<String> mixins = new ArrayList<>();
        for (UnmodifiableConfig mixin : tables(config, "mixins")) {
            String cfg = string(mixin, "config", null);
            if (cfg != null && !cfg.isBlank()) {
                mixins.add(cfg.trim());
            }
        }

        UnmodifiableConfig dependencyTable = config.get("dependencies") instanceof UnmodifiableConfig d ? d : null;
        List<DeclaredMod> mods = new ArrayList<>();
        for (UnmodifiableConfig mod : tables(config, "mods")) {
            String modId = string(mod, "modId", null);
            // This stub rejects only a missing or blank modId, while FML also rejects a modId that
            // does not match its pattern of lowercase letters, digits and underscores.
            if (modId == null || modId.isBlank()) {
                throw new IllegalStateException(url + ": a [[mods]] entry has no modId");
            }
            List<Dependency> deps = new ArrayList<>();
            if (dependencyTable != null) {
                Object raw = dependencyTable.get(List.of(modId));
                if (raw instanceof List<?> list) {
                    for (Object o : list) {
                        if (o instanceof UnmodifiableConfig dep) {
                            String depId = string(dep, "modId", null);
                            if (depId == null) {
                                continue;
                            }
                            String type = string(dep, "type", null);
                            if (type == null) {
                                // Older files say mandatory=true/false instead of type.
                                Object mandatory = dep.get("mandatory");
                                type = Boolean.FALSE.equals(mandatory) ? "optional" : "required";
                            }
                            deps.add(new Dependency(depId, type.toLowerCase(Locale.ROOT),
                                    string(dep, "ordering", "NONE"), string(dep, "side", "BOTH")));
                        }
                    }
                }
            }
            mods.add(new DeclaredMod(modId, string(mod, "version", "0"),
                    string(mod, "displayName", modId), deps));
        }
        return new Found(url, rootOf(url), license, mods, mixins);
    }

    /** The folder or jar that holds a META-INF/neoforge.mods.toml found at url. */
    static Path rootOf(URL url) {
        try {
            if ("jar".equals(url.getProtocol())) {
                URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                return Paths.get(jar.toURI()).toAbsolutePath().normalize();
            }
            if ("file".equals(url.getProtocol())) {
                // <root>/META-INF/neoforge.mods.toml
                return Paths.get(url.toURI()).toAbsolutePath().normalize().getParent().getParent();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot locate the root of " + url, e);
        }
        throw new IllegalStateException("Unsupported location for a mod: " + url);
    }

    private static List<UnmodifiableConfig> tables(UnmodifiableConfig config, String key) {
        List<UnmodifiableConfig> result = new ArrayList<>();
        Object raw = config.get(List.of(key));
        if (raw instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof UnmodifiableConfig c) {
                    result.add(c);
                }
            }
        } else if (raw instanceof UnmodifiableConfig c) {
            result.add(c);
        }
        return result;
    }

    private static String string(UnmodifiableConfig config, String key, String fallback) {
        Object value = config.get(List.of(key));
        return value == null ? fallback : value.toString();
    }
}
