/*
 * Defines a payload that wraps one RiftborneDifficulty.Settings value. It reuses that type's own
 * stream codec instead of describing its fields here.
 */
package com.syneza.create_riftborne.network;

import com.syneza.create_riftborne.difficulty.RiftborneDifficulty;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncRiftborneDifficultyPayload(RiftborneDifficulty.Settings settings) implements CustomPacketPayload {

    public static final Type<SyncRiftborneDifficultyPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "sync_difficulty"));

    /**
     * map adapts the Settings codec: decoding builds the record around the decoded settings, and
     * encoding unwraps them with settings(). The wire format is therefore exactly that of
     * Settings.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRiftborneDifficultyPayload> STREAM_CODEC =
            RiftborneDifficulty.Settings.STREAM_CODEC.map(
                    SyncRiftborneDifficultyPayload::new,
                    SyncRiftborneDifficultyPayload::settings
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
