/*
 * Writes the sounds.json definitions for the mod's sound events, mapping each event to one or more
 * sound files and an optional subtitle key.
 */
package com.syneza.create_riftborne.datagen;

import com.syneza.create_riftborne.index.RiftborneSounds;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.common.data.SoundDefinition;
import net.neoforged.neoforge.common.data.SoundDefinitionsProvider;

public class RiftborneSoundDefinitionsProvider extends SoundDefinitionsProvider {
    public RiftborneSoundDefinitionsProvider(PackOutput output, ExistingFileHelper helper) {
        super(output, "create_riftborne", helper);
    }

    @Override
    public void registerSounds() {
        // The spinning hum reuses the vanilla minecart interior sound rather than a file of this
        // mod.
        add(RiftborneSounds.SKITTER_SPIN_HUM, definition()
            .subtitle("subtitles.create_riftborne.skitter_spin")
            .with(sound(ResourceLocation.withDefaultNamespace("minecart/inside"))));

        // This event has no subtitle, so it shows no caption when it plays.
        add(RiftborneSounds.SKITTER_SPIN_COG, definition()
            .with(sound(ResourceLocation.fromNamespaceAndPath("create", "cogs"))));

        add(RiftborneSounds.SKITTER_BOOST, definition()
            .subtitle("subtitles.create_riftborne.skitter_boost")
            .with(boost(1), boost(2), boost(3), boost(4)));
    }

    /**
     * Builds create_riftborne:skitter_boost_<variant>, which resolves to
     * sounds/skitter_boost_<variant>.ogg in that namespace's assets.
     */
    private static SoundDefinition.Sound boost(int variant) {
        return sound(ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_boost_" + variant));
    }
}
