/*
 * Holds one process-wide Settings value that datapack reloads overwrite through set and client
 * sync packets overwrite through applySynced, while game code reads it through get. Settings pairs
 * an item with a count. Its JSON codec fills each missing field from DEFAULT, and its stream codec
 * always writes both fields.
 */
package com.syneza.create_riftborne.difficulty;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * In-memory view of the currently active difficulty settings. The values come
 * from a datapack file ({@code data/create_riftborne/riftborne_difficulty/settings.json})
 * loaded by {@link RiftborneDifficultyReloadListener} and are sent to clients
 * by {@link RiftborneDifficultySync}.
 */
public final class RiftborneDifficulty {

    /** Snapshot of every difficulty-tunable value as loaded from datapacks. */
    public record Settings(Item reinforcementItem, int reinforcementCount) {
        public static final Settings DEFAULT = new Settings(Items.NETHERITE_SCRAP, 1);

        /**
         * Both fields are optional, so an empty JSON object decodes to DEFAULT; Codec.INT applies
         * no range check, so zero or negative counts pass through unchanged.
         */
        public static final Codec<Settings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec()
                        .optionalFieldOf("reinforcementItem", DEFAULT.reinforcementItem())
                        .forGetter(Settings::reinforcementItem),
                Codec.INT.optionalFieldOf("reinforcementCount", DEFAULT.reinforcementCount())
                        .forGetter(Settings::reinforcementCount)
        ).apply(instance, Settings::new));

        /** Wire format for syncing from the server to clients. */
        public static final StreamCodec<RegistryFriendlyByteBuf, Settings> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.registry(Registries.ITEM), Settings::reinforcementItem,
                        ByteBufCodecs.VAR_INT, Settings::reinforcementCount,
                        Settings::new
                );
    }

    /** Defaults to {@link Settings#DEFAULT} until a pack or sync packet writes over it. */
    private static volatile Settings current = Settings.DEFAULT;

    private RiftborneDifficulty() {
    }

    public static Settings get() {
        return current;
    }

    /** Server-side: replace the active settings due to a datapack reload. */
    static void set(Settings settings) {
        // A plain overwrite: the last reload or packet wins, and nothing is merged with the
        // earlier value.
        current = settings;
    }

    /** Client-side: replace the active settings due to a sync packet. */
    public static void applySynced(Settings settings) {
        current = settings;
    }
}
