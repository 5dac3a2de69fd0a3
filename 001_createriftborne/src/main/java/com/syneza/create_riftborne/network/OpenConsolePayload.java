/*
 * Serialises a whole NavigationSnapshot for the navigation console: fixed ship and tank values, a
 * counted list of anchors, an optional selected destination, jump settings, and the ship's name
 * and position. write and read walk the same fields in the same order. Every length or presence
 * flag is written before the data it guards, so read knows how much to consume. Enums travel as
 * ordinals and are mapped back through byId, and null strings are written as empty ones.
 */
package com.syneza.create_riftborne.network;

import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorKind;
import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorView;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpStatus;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Opens the navigation console with a {@link NavigationSnapshot}. */
public record OpenConsolePayload(NavigationSnapshot snapshot) implements CustomPacketPayload {

    public static final Type<OpenConsolePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "open_navigation_console"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenConsolePayload> STREAM_CODEC =
            StreamCodec.ofMember(OpenConsolePayload::write, OpenConsolePayload::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        NavigationSnapshot s = this.snapshot;
        buf.writeBlockPos(s.consolePos());
        buf.writeBoolean(s.assembled());
        buf.writeVarInt(s.tankAmount());
        buf.writeVarInt(s.tankCapacity());
        buf.writeVarInt(s.chargePercent());
        buf.writeVarInt(s.shipMass());

        List<AnchorView> anchors = s.anchors();
        // The count comes first so that read can size its list and loop exactly n times. With zero
        // anchors, this single byte is all that is written for the list.
        buf.writeVarInt(anchors.size());
        for (AnchorView v : anchors) {
            // A null name is sent as an empty string, so the receiver gets an empty name rather
            // than null.
            buf.writeUtf(v.name() == null ? "" : v.name());
            buf.writeResourceLocation(v.dimension());
            buf.writeBlockPos(v.pos());
            buf.writeBoolean(v.active());
            // distance, cost and rpm use fixed four-byte ints, so a negative value takes no more
            // space than a positive one.
            buf.writeInt(v.distance());
            buf.writeInt(v.cost());
            buf.writeInt(v.rpm());
            // status and kind are sent as ordinal positions, so the enum declaration order must
            // match on both sides for byId to return the same constant.
            buf.writeVarInt(v.status().ordinal());
            buf.writeVarInt(v.kind().ordinal());
            // A presence flag comes before the owner. When the flag is false, neither the UUID nor
            // the owner name is written.
            buf.writeBoolean(v.owner() != null);
            if (v.owner() != null) {
                buf.writeUUID(v.owner());
                buf.writeUtf(v.ownerName() == null ? "" : v.ownerName());
            }
        }

        // The selected destination is optional and is encoded as a flag, then a dimension id, then
        // a position.
        GlobalPos sel = s.selected();
        buf.writeBoolean(sel != null);
        if (sel != null) {
            buf.writeResourceLocation(sel.dimension().location());
            buf.writeBlockPos(sel.pos());
        }
        buf.writeBoolean(s.directionalSelected());
        buf.writeVarInt(s.selectedDistance());
        buf.writeVarInt(s.jumpStep());
        buf.writeVarInt(s.jumpMax());
        buf.writeVarInt(s.reinforcedCasings());
        buf.writeFloat(s.shipFrontYaw());
        // engineFacing is the only value in this block that uses a fixed int rather than a VarInt,
        // and read mirrors that with readInt.
        buf.writeInt(s.engineFacing());
        buf.writeVarInt(s.forwardOffsetDeg());
        buf.writeBoolean(s.freeJump());
        buf.writeBoolean(s.viewerSynced());
        buf.writeBoolean(s.interdimensional());
        buf.writeBoolean(s.allowBlockedJumps());
        // As with anchor names, a null ship name is replaced by an empty string before writing.
        buf.writeUtf(s.shipName() == null ? "" : s.shipName());
        buf.writeBlockPos(s.shipWorldPos());
    }

    private static OpenConsolePayload read(RegistryFriendlyByteBuf buf) {
        BlockPos consolePos = buf.readBlockPos();
        boolean assembled = buf.readBoolean();
        int tankAmount = buf.readVarInt();
        int tankCapacity = buf.readVarInt();
        int chargePercent = buf.readVarInt();
        int shipMass = buf.readVarInt();

        // n comes straight from the buffer and is used to presize the list.
        int n = buf.readVarInt();
        List<AnchorView> anchors = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String name = buf.readUtf();
            ResourceLocation dimension = buf.readResourceLocation();
            BlockPos pos = buf.readBlockPos();
            boolean active = buf.readBoolean();
            int distance = buf.readInt();
            int cost = buf.readInt();
            int rpm = buf.readInt();
            // byId maps the ordinals written by write back to enum constants.
            JumpStatus status = JumpStatus.byId(buf.readVarInt());
            AnchorKind kind = AnchorKind.byId(buf.readVarInt());
            // When the owner flag is false, owner stays null and ownerName becomes empty. A round
            // trip therefore turns a missing ownerName into an empty string as well.
            UUID owner = null;
            String ownerName = "";
            if (buf.readBoolean()) {
                owner = buf.readUUID();
                ownerName = buf.readUtf();
            }
            // The wire order puts rpm before status and kind, but the AnchorView constructor takes
            // rpm last. Reading into locals first bridges the two orders.
            anchors.add(new AnchorView(name, dimension, pos, active, distance, cost, status, kind, owner, ownerName, rpm));
        }

        GlobalPos selected = null;
        if (buf.readBoolean()) {
            // The dimension key is rebuilt from its location under the DIMENSION registry,
            // mirroring sel.dimension().location() on the write side.
            ResourceKey<Level> dim =
                    ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
            selected = GlobalPos.of(dim, buf.readBlockPos());
        }
        boolean directionalSelected = buf.readBoolean();
        int selectedDistance = buf.readVarInt();
        int jumpStep = buf.readVarInt();
        int jumpMax = buf.readVarInt();
        int reinforcedCasings = buf.readVarInt();
        float shipFrontYaw = buf.readFloat();
        int engineFacing = buf.readInt();
        int forwardOffsetDeg = buf.readVarInt();
        boolean freeJump = buf.readBoolean();
        boolean viewerSynced = buf.readBoolean();
        boolean interdimensional = buf.readBoolean();
        boolean allowBlockedJumps = buf.readBoolean();
        String shipName = buf.readUtf();
        BlockPos shipWorldPos = buf.readBlockPos();

        // Each value was read into a local in wire order before this single constructor call. The
        // NavigationSnapshot argument order here matches the order in which write emitted the
        // fields.
        return new OpenConsolePayload(new NavigationSnapshot(
                consolePos, assembled, tankAmount, tankCapacity, chargePercent, shipMass,
                anchors, selected, directionalSelected, selectedDistance,
                jumpStep, jumpMax, reinforcedCasings, shipFrontYaw, engineFacing,
                forwardOffsetDeg, freeJump, viewerSynced, interdimensional, allowBlockedJumps, shipName, shipWorldPos));
    }
}
