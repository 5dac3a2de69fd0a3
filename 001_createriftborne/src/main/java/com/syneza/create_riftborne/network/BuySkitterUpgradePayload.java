/*
 * Carries an entity id, an upgrade index and a free flag. A composite codec writes them in that
 * order, the two ints as varints and the flag as a boolean, and rebuilds the record through its
 * constructor.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Buy the upgrade {@code upgrade} for the skitter {@code entityId}; {@code free} marks a no-cost purchase.
 */
public record BuySkitterUpgradePayload(int entityId, int upgrade, boolean free) implements CustomPacketPayload {

    public static final Type<BuySkitterUpgradePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "buy_skitter_upgrade"));

    /**
     * The listed order is the wire order. Adding or reordering a field here changes the format on
     * both sides at once.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuySkitterUpgradePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BuySkitterUpgradePayload::entityId,
            ByteBufCodecs.VAR_INT, BuySkitterUpgradePayload::upgrade,
            ByteBufCodecs.BOOL, BuySkitterUpgradePayload::free,
            BuySkitterUpgradePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
