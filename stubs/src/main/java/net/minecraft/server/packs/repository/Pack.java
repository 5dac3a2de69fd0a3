/* Stand-in for Minecraft's Pack: a pack the repository knows, with its description from pack.mcmeta and its place in the order. */
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

import org.jetbrains.annotations.Nullable;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Component description;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Component description, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.description = description;
        this.selectionConfig = selectionConfig;
    }

    /** Reads pack.mcmeta's description; null (with the pack left out) when the pack has no readable pack.mcmeta. */
    @Nullable
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig) {
        try (PackResources pack = resources.openPrimary(location); InputStream in = pack.getRootResource("pack.mcmeta")) {
            if (in == null) return null;
            // A missing pack section gives an empty description in this stub, and a description
            // given as a JSON object throws into the catch and drops the pack; the game rejects a
            // pack that lacks the section and reads descriptions as text components.
            JsonObject meta = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack");
            Component description = Component.literal(meta != null && meta.has("description") ? meta.get("description").getAsString() : "");
            return new Pack(location, resources, description, selectionConfig);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public String getId() { return location.id(); }
    public PackLocationInfo location() { return location; }
    public Component getTitle() { return location.title(); }
    public Component getDescription() { return description; }
    public PackSelectionConfig selectionConfig() { return selectionConfig; }
    public PackResources open() { return resources.openPrimary(location); }

    public enum Position {
        TOP, BOTTOM
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }
}
