/*
 * Handles only server-data pack discovery, building two Pack entries from folders inside the mod
 * file and handing each to the event as a repository source. Each pack has a fixed id and title
 * and its metadata read from the folder. Its selection settings make it optional and placed on
 * top, and a user can enable or reorder it.
 */
package com.syneza.create_riftborne.difficulty;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * Registers the two built-in difficulty datapacks ({@code riftborne_easy} and
 * {@code riftborne_hard}) as optional server-data pack sources.
 *
 * <p>The packs live inside the mod file under {@code builtin_datapacks/}.</p>
 */
public final class RiftborneDifficultyPacks {

    private RiftborneDifficultyPacks() {
    }

    /**
     * Listener for {@link AddPackFindersEvent}. Only the server-data pack type
     * is relevant; other pack types are skipped.
     */
    public static void addPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }

        register(event, "riftborne_easy", "Create Riftborne (Easy)");
        register(event, "riftborne_hard", "Create Riftborne (Hard)");
    }

    private static void register(AddPackFindersEvent event, String folderName, String title) {
        // Resolves builtin_datapacks/<folderName> inside the jar of the mod whose id is
        // create_riftborne; that mod must be loaded for this lookup to return a file.
        Path root = ModList.get()
                .getModFileById("create_riftborne")
                .getFile()
                .findResource("builtin_datapacks", folderName);

        // The identity decorator leaves pack descriptions unchanged, and false keeps the pack from
        // being enabled automatically.
        PackSource source = PackSource.create(UnaryOperator.identity(), false);
        // The folder name doubles as the pack id, so it must stay unique among all packs; the
        // empty Optional marks it as not a known vanilla-style pack.
        PackLocationInfo locationInfo = new PackLocationInfo(
                folderName,
                Component.literal(title),
                source,
                Optional.empty()
        );

        PathPackResources.PathResourcesSupplier resources =
                new PathPackResources.PathResourcesSupplier(root);

        // Arguments are required=false, default position TOP, fixedPosition=false.
        PackSelectionConfig selectionConfig =
                new PackSelectionConfig(false, Pack.Position.TOP, false);

        // Returns null when the folder's pack metadata cannot be read, for example a missing
        // pack.mcmeta.
        Pack pack = Pack.readMetaAndCreate(
                locationInfo,
                resources,
                PackType.SERVER_DATA,
                selectionConfig
        );

        if (pack != null) {
            // The source supplies the same Pack instance every time the repository rescans.
            event.addRepositorySource(consumer -> consumer.accept(pack));
        }
    }
}
