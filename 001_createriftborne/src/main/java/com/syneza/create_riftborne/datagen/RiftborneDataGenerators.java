/*
 * Registers every datagen provider of the mod when the data-gathering event fires. The asset
 * providers (block states, item models, sounds, ponder schematics and lang) run only when the run
 * includes client output. The loot and tag providers run only when it includes server data, and
 * they receive the event's registry lookup future because their content is resolved against
 * registries.
 */
package com.syneza.create_riftborne.datagen;

import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.data.event.GatherDataEvent;

@EventBusSubscriber(modid = "create_riftborne")
public final class RiftborneDataGenerators {
    private RiftborneDataGenerators() {
    }

    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        // All providers share this one PackOutput, so their files land under the same output root.
        PackOutput output = generator.getPackOutput();
        generator.addProvider(event.includeClient(), new RiftborneBlockStateProvider(output, event.getExistingFileHelper()));
        generator.addProvider(event.includeClient(), new RiftborneItemModelProvider(output, event.getExistingFileHelper()));
        generator.addProvider(event.includeClient(), new RiftborneSoundDefinitionsProvider(output, event.getExistingFileHelper()));
        generator.addProvider(event.includeClient(), new RiftbornePonderSchematicProvider(output));
        generator.addProvider(event.includeClient(), new RiftbornePonderLangProvider(output));
        generator.addProvider(event.includeServer(), new RiftborneLootTableProvider(output, event.getLookupProvider()));
        generator.addProvider(event.includeServer(), new RiftborneBlockTagsProvider(output, event.getLookupProvider(), event.getExistingFileHelper()));
    }
}
