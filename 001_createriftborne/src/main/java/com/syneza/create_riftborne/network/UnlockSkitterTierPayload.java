/*
 * Carries an entity id, a tier number and a free flag as a custom network payload, encoded and
 * decoded by STREAM_CODEC under the fixed TYPE id.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UnlockSkitterTierPayload(int entityId, int tier, boolean free) implements CustomPacketPayload {

    public static final Type<UnlockSkitterTierPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("create_riftborne", "unlock_skitter_tier"));

    /**
     * Fields go on the wire in the listed order, the two ints as variable-length integers and the
     * flag as a boolean, and decoding hands them to the record constructor in that same order, so
     * the entries must stay aligned with the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UnlockSkitterTierPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, UnlockSkitterTierPayload::entityId,
                    ByteBufCodecs.VAR_INT, UnlockSkitterTierPayload::tier,
                    ByteBufCodecs.BOOL, UnlockSkitterTierPayload::free,
                    UnlockSkitterTierPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
