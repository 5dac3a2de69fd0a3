/*
 * Sends an anchor's position, name, public flag and code as one message, written and read by hand
 * in that fixed order. Both strings go through writeUtf, which prefixes each one with a VarInt
 * byte length.
 */
package com.syneza.create_riftborne.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Opens the anchor-naming panel for the anchor at {@code pos} with its name,
 *  public toggle and code. */
public record OpenAnchorNamingPayload(BlockPos pos, String name, boolean isPublic, String code) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<OpenAnchorNamingPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "open_anchor_naming"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAnchorNamingPayload> STREAM_CODEC =
            StreamCodec.ofMember(OpenAnchorNamingPayload::write, OpenAnchorNamingPayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The two strings sit on either side of the boolean, so order matters: reading them swapped
     * would assign the code to name without raising any error.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(name);
        buf.writeBoolean(isPublic);
        buf.writeUtf(code);
    }

    private static OpenAnchorNamingPayload read(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, which gives the same position, name, flag, code
        // sequence as write.
        return new OpenAnchorNamingPayload(
                buf.readBlockPos(),
                buf.readUtf(),
                buf.readBoolean(),
                buf.readUtf());
    }
}
