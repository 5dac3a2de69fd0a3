/* Stand-in for Minecraft's ResourceManager: the loaded packs' files; the JSON files of a folder by id, and single files found on the classpath. */
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager {
    /** Every <namespace>/<directory>/<path>.json, by <namespace>:<path>. */
    Map<ResourceLocation, JsonElement> listJson(String directory);

    /** The file assets/<namespace>/<path> (or data/...) on the classpath. */
    default Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException {
        for (String root : new String[] {"assets/", "data/"}) {
            String path = root + id.getNamespace() + "/" + id.getPath();
            if (ResourceManager.class.getClassLoader().getResource(path) != null) {
                return () -> {
                    InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path);
                    if (in == null) throw new FileNotFoundException(path);
                    return in;
                };
            }
        }
        throw new FileNotFoundException(id.toString());
    }
}
