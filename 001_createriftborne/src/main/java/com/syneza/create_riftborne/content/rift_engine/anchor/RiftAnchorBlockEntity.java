/*
 * Block entity for a kinetic Rift Anchor and its link to the world-wide RiftAnchorSavedData
 * registry. Initialization and speed changes call refreshActive, which recomputes the active,
 * ship, redstone and antenna flags and then calls syncGlobalState. On the server the name, owner
 * and visibility setters also call syncGlobalState. syncGlobalState creates the code on first use
 * and writes name, active flag, owner, visibility, code and RPM under the anchor's dimension and
 * position, and destroy removes that entry. The same fields go to and from NBT, so the client copy
 * can build the goggle tooltip.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.kinetics.KineticMachineBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for the Rift Anchor. Shows its name via goggles with the anchor's setup status.
 * The server-owned {@link RiftAnchorSavedData} holds every anchor's name, location, active state,
 * RPM, owner, visibility and code. The anchor's code is a unique 6-digit numeric identifier generated
 * the first time the anchor syncs to the registry.
 */
public class RiftAnchorBlockEntity extends KineticMachineBlockEntity {
    /** Minimum shaft speed for the anchor to become active. */
    public static final float ACTIVATION_RPM = 32f;
    /** Speed at which the anchor's precision becomes exact. */
    public static final float FULL_RPM = 256f;

    /**
     * Five spaces placed before the status and precision values so they sit under their labels.
     */
    private static final String INDENT_SUB = "     ";

    /**
     * Empty until initialize on the server assigns the coordinate name; a blank name shows as
     * unnamed in the tooltip.
     */
    private String customName = "";
    private boolean active = false;
	private boolean onShip = false;
    private boolean powered = false;
    private boolean antennaBlocked = false;
    private UUID owner = null;
    private boolean isPublic = false;

    /** This anchor's unique 6-digit identifier; empty until generated. */
    private String anchorCode = "";

    public RiftAnchorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    protected float minimumRpm() {
        return ACTIVATION_RPM;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.anchor.header")
                .withStyle(ChatFormatting.WHITE)));

        Component name = hasCustomName()
                ? Component.literal(this.customName).withStyle(ChatFormatting.AQUA)
                : Component.translatable("goggle.create_riftborne.anchor.unnamed").withStyle(ChatFormatting.DARK_GRAY);
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.anchor.name", name)
                .withStyle(ChatFormatting.GRAY)));

        // Setup status, ordered by importance: on a ship > a blocked antenna > powered by redstone > active > inactive RPM
        tooltip.add(indent(Component.translatable("goggle.create_riftborne.anchor.status")
				.withStyle(ChatFormatting.GRAY)));

        // Build the status line
        Component status;
        // The first matching condition wins, so an anchor on a ship shows only the ship message
        // even when it is also powered or blocked; the final inactive message receives the
        // threshold 32 as an integer.
        if (onShip) status = Component.translatable("goggle.create_riftborne.anchor.on_ship").withStyle(ChatFormatting.RED);
        else if (antennaBlocked) status = Component.translatable("goggle.create_riftborne.anchor.antenna_blocked").withStyle(ChatFormatting.RED);
        else if (powered) status = Component.translatable("goggle.create_riftborne.anchor.powered").withStyle(ChatFormatting.RED);
        else if (active) status = Component.translatable("goggle.create_riftborne.anchor.active").withStyle(ChatFormatting.GREEN);
        else status = Component.translatable("goggle.create_riftborne.anchor.inactive", (int) ACTIVATION_RPM).withStyle(ChatFormatting.RED);
        tooltip.add(Component.literal(INDENT_SUB).append(status));

        // An active anchor also reports its precision (scatter in blocks)
        if (active) {
            // The factor maps RPM 32 to 256 onto 0 to 1: at 144 RPM t is 112 / 224 = 0.5, and at
            // 256 or above it is clamped to 1.
            int rpm = effectiveAnchorRpm();
            // Factor derived from the actual shaft RPM, then scattered per the configured max
            double t = Math.clamp((rpm - ACTIVATION_RPM) / (FULL_RPM - ACTIVATION_RPM), 0.0, 1.0);
            // Scatter falls linearly to 0 at full speed; with a configured maximum of 16, 144 RPM
            // gives round(16 × 0.5) = 8 blocks.
            int scatter = (int) Math.round(RiftborneConfig.ANCHOR_PRECISION_SCATTER_MAX.get() * (1.0 - t));
			tooltip.add(indent(Component.translatable("goggle.create_riftborne.anchor.precision_label")
					.withStyle(ChatFormatting.GRAY)));	
			
            Component prec = scatter <= 0
                    ? Component.translatable("goggle.create_riftborne.anchor.precision_exact").withStyle(ChatFormatting.GREEN)
                    : Component.translatable("goggle.create_riftborne.anchor.precision",
                    Component.literal(String.valueOf(scatter)).withStyle(ChatFormatting.GOLD)).withStyle(ChatFormatting.GRAY);
            tooltip.add(Component.literal(INDENT_SUB).append(prec));
        }
		
        // The base kinetic stats are appended last, and this method returns whatever
        // addKineticStats returns.
        return addKineticStats(tooltip, isPlayerSneaking);
    }

    @Override
    protected float stressImpact() {
        return RiftborneConfig.ANCHOR_STRESS_IMPACT.get().floatValue();
    }

    @Override
    public void initialize() {
        super.initialize();
        // Only the server assigns the default name, formatted like 10, 64, -3, and only when none
        // is stored; setAnchorName already syncs the registry.
        if (level != null && !level.isClientSide && customName.isBlank()) {
            setAnchorName(worldPosition.getX() + ", " + worldPosition.getY() + ", " + worldPosition.getZ());
        }
        // Runs on both sides, but refreshActive returns at once on the client.
        refreshActive();
    }

    @Override
    public void onSpeedChanged(float previousSpeed) {
        super.onSpeedChanged(previousSpeed);
        refreshActive();
    }

    /** Whether this anchor should currently be active (rotating fast enough). */
    protected boolean computeActive() {
        // Uses the absolute speed so either rotation direction counts: -48 RPM is active, 31 is
        // not.
        return Math.abs(getSpeed()) >= ACTIVATION_RPM;
    }

    /** Recomputes active + ship + power + antenna state and syncs it if changed. Called on speed/placement changes. */
    public void refreshActive() {
        if (level == null || level.isClientSide) return;
        boolean nowOnShip = ShipPhysics.isOnShip(level, worldPosition);
        boolean nowPowered = level.hasNeighborSignal(worldPosition);
        boolean nowBlocked = isAntennaBlocked();
		// Being active needs enough speed and none of the three blocking conditions; each flag is
		// still stored so the tooltip can show which one applies.
		boolean nowActive = computeActive() && !nowOnShip && !nowPowered && !nowBlocked;
        // Saving and the client update happen only when a flag changed, but the registry sync
        // below runs every time, so the stored RPM follows each speed change even when active
        // stays the same.
        if (nowActive != active || nowOnShip != onShip || nowPowered != powered || nowBlocked != antennaBlocked) {
            active = nowActive;
            onShip = nowOnShip;
            powered = nowPowered;
            antennaBlocked = nowBlocked;
            setChanged();
            notifyUpdate();
        }
        syncGlobalState();
    }

    /** The antenna is blocked when the block directly above is neither air nor a liquid. */
    private boolean isAntennaBlocked() {
        // Without a level nothing is checked and the antenna counts as clear.
        if (level == null) return false;
        BlockState above = level.getBlockState(worldPosition.above());
        return !above.isAir() && !(above.getBlock() instanceof LiquidBlock);
    }

    public boolean isActive() {
        return active;
    }

    public String getAnchorName() {
        return customName;
    }

    public boolean hasCustomName() {
        return !customName.isBlank();
    }

    /** Sets the custom name and syncs it. */
    public void setAnchorName(String name) {
        // Null is stored as empty, which hasCustomName treats as unnamed.
        this.customName = name == null ? "" : name;
        setChanged();
        // On the client only the local field changes; the block update and the registry write
        // happen only on the server.
        if (level != null && !level.isClientSide) {
            notifyUpdate();
            syncGlobalState();
        }
    }

	public UUID getOwner() {
        return owner;
    }

    /** Whether {@code player} owns this anchor. */
    public boolean isOwnedBy(UUID player) {
        // An anchor with no owner is owned by no player, including a null argument.
        return owner != null && owner.equals(player);
    }

    /** Sets the anchor's owner and syncs it to the global registry. */
    public void setOwner(UUID owner) {
        this.owner = owner;
        setChanged();
        if (level != null && !level.isClientSide) {
            notifyUpdate();
            syncGlobalState();
        }
    }

    /** Whether this anchor is public. */
    public boolean isPublic() {
        return isPublic;
    }

    /** Sets the public flag and syncs it to the global registry. */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
        setChanged();
        if (level != null && !level.isClientSide) {
            notifyUpdate();
            syncGlobalState();
        }
    }

    /** This anchor's unique 6-digit identifier, or empty before it has been generated. */
    public String getCode() {
        return anchorCode;
    }

    /**
     * The effective RPM this anchor observes. Base anchors read the actual shaft; the creative anchor
     * overrides this to a fixed value, which then flows into the saved record and the precision shown.
     */
    protected int effectiveAnchorRpm() {
        // Rounds the absolute shaft speed, e.g. -47.6 becomes 48.
        return Math.round(Math.abs(getSpeed()));
    }

    /**
     * Registers/updates this anchor in the server-owned {@link RiftAnchorSavedData} registry.
     * Assigns a code on first contact and records the anchor's RPM.
     */
    private void syncGlobalState() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        RiftAnchorSavedData data = RiftAnchorSavedData.get(server);
        // The code is created once, on the first server sync, skipping codes already in the
        // registry; setChanged makes sure it is saved with the block so later syncs reuse it.
        if (anchorCode.isEmpty()) {
            anchorCode = AnchorCodes.generate(level.getRandom(), data::isCodeInUse);
            setChanged();
        }
        // The entry is written first and the RPM after it, both keyed by dimension and position.
        data.addOrUpdate(globalPos(), customName, active, owner, isPublic, anchorCode);
        data.setRpm(globalPos(), effectiveAnchorRpm());
    }

    /** Removes this anchor from the global registry (e.g. on destroy). */
    private void removeGlobalState() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        RiftAnchorSavedData.get(server).remove(globalPos());
    }

    private GlobalPos globalPos() {
        // Throws if level is null; every caller returns early in that case first.
        return GlobalPos.of(Objects.requireNonNull(level).dimension(), worldPosition);
    }

    @Override
    public void destroy() {
        // The registry entry is removed before the base teardown runs; on the client
        // removeGlobalState does nothing.
        removeGlobalState();
        super.destroy();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The flags are written for client packets too, which is how the client-side goggle
        // tooltip learns the status.
        tag.putString("CustomName", customName);
		tag.putBoolean("Active", active);
		tag.putBoolean("OnShip", onShip);
		tag.putBoolean("Powered", powered);
		tag.putBoolean("AntennaBlocked", antennaBlocked);
		// Owner and code are written only when set, so a missing key means none.
		if (owner != null) tag.putUUID("Owner", owner);
        tag.putBoolean("Public", isPublic);
        if (!anchorCode.isEmpty()) tag.putString("Code", anchorCode);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        this.customName = tag.getString("CustomName");
		this.active = tag.getBoolean("Active");
		this.onShip = tag.getBoolean("OnShip");
		this.powered = tag.getBoolean("Powered");
		this.antennaBlocked = tag.getBoolean("AntennaBlocked");
		// A tag without an owner UUID clears the owner rather than keeping the old one.
		this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.isPublic = tag.getBoolean("Public");
        // A missing code reads as an empty string, and syncGlobalState will then generate a new
        // one.
        this.anchorCode = tag.getString("Code");
    }
}
