/*
 * Remote item that keeps a ship binding and the server's current call state in each stack's custom
 * data. Using it on a console records the ship's console and footprint in ShipCallSavedData and
 * writes Ship/ShipName to the stack. Using it in the air first moves the binding along the alias
 * chain to the ship's current UUID, then hands off to ShipCallManager either to call the ship in
 * or to call it to the player. setCall, clearCall and unbindMatching rewrite every remote bound to
 * a given ship in the player's inventory, and the client reads those keys for the item bar and
 * RiftCallHud.
 */
package com.syneza.create_riftborne.content.rift_engine.remote;

import com.syneza.create_riftborne.client.ClientSide;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.jump.ShipNameSavedData;
import com.syneza.create_riftborne.content.rift_engine.jump.ShipUuidAliasSavedData;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The Rift Engine Remote. Bind it to a ship by <b>right-clicking the ship's console</b>; then
 * <b>right-click in the air</b> to start a call-in, or <b>sneak + right-click</b> to call the ship to
 * you. Bindings live per stack (custom data), so each remote carries its own ship binding.
 */
public class RiftEngineRemoteItem extends Item {
    public RiftEngineRemoteItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Non-console clicks return PASS so the normal in-air use() can run instead.
        if (!(level.getBlockState(pos).getBlock() instanceof RiftEngineConsoleBlock)) return InteractionResult.PASS;
        // The client only reports success; the binding itself happens on the server.
        if (level.isClientSide) return InteractionResult.sidedSuccess(true);
        if (level instanceof ServerLevel serverLevel && context.getPlayer() instanceof ServerPlayer player) {
            bind(serverLevel, player, pos, context.getItemInHand());
        }
        // CONSUME is returned even when the level or player is not server-side and no binding
        // happens.
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success right away; all call logic runs server-side.
        if (level.isClientSide) return InteractionResultHolder.sidedSuccess(stack, true);
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // Carry the binding to the ship's current UUID first, in case it changed since binding.
            migrateBinding(serverLevel, stack);
            // Sneaking calls the ship to the player, otherwise a call-in starts; both need a
            // binding.
            if (player.isShiftKeyDown()) {
                UUID shipId = boundShip(stack);
                if (shipId == null) message(serverPlayer, "not_bound");
                else ShipCallManager.callToMe(serverLevel, serverPlayer, shipId);
            } else {
                startCallIn(serverLevel, serverPlayer, stack);
            }
        }
        return InteractionResultHolder.consume(stack);
    }

    /** Bind this remote to the ship whose console was clicked. */
    private static void bind(ServerLevel level, ServerPlayer player, BlockPos consolePos, ItemStack stack) {
        RiftEngineBaseBlockEntity base = RiftEngineBaseBlockEntity.findController(level, consolePos);
        if (base == null) { message(player, "not_connected"); return; }
        UUID shipId = ShipPhysics.shipUuidAt(level, consolePos);
        AABB box = ShipPhysics.shipWorldBox(level, consolePos);
        // Both a ship id and a world box are required, since the footprint is stored below.
        if (shipId == null || box == null) { message(player, "no_ship"); return; }
        // The footprint is rounded outward to whole blocks, so minX 3.2 becomes 3 and maxX 7.1
        // becomes 8.
        ShipCallSavedData.get(level.getServer()).put(shipId, new ShipCallSavedData.Entry(
            level.dimension(), consolePos.immutable(),
            (int) Math.floor(box.minX), (int) Math.floor(box.minZ),
            (int) Math.ceil(box.maxX), (int) Math.ceil(box.maxZ)));
        // The stored name is the console's name at bind time; it changes only if migrateBinding
        // later moves the binding.
        setBoundShip(stack, shipId, base.getShipName());
        // Tell the player which ship was bound: its name, or a default label when unnamed.
        String shipName = base.getShipName().trim();
        Component target = shipName.isEmpty()
            ? Component.translatable("message.create_riftborne.call.bound_target_default")
            : Component.literal(shipName);
        player.displayClientMessage(
            Component.translatable("message.create_riftborne.call.bound", target)
                .withStyle(ChatFormatting.GRAY), true);
    }

    /** Starts a call-in for the bound ship. */
    private void startCallIn(ServerLevel level, ServerPlayer player, ItemStack stack) {
        UUID shipId = boundShip(stack);
        if (shipId == null) { message(player, "not_bound"); return; }
        ShipCallManager.callIn(level, player, shipId);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A blank line separates the binding info from the tooltip lines above it.
        tooltip.add(Component.empty());
        if (boundShip(stack) == null) {
            tooltip.add(Component.translatable("tooltip.create_riftborne.remote.unbound").withStyle(ChatFormatting.WHITE));
            return;
        }
        String name = boundShipName(stack);
        // A bound ship with no stored name gets the generic bound text.
        if (name.isBlank()) {
            tooltip.add(Component.translatable("tooltip.create_riftborne.remote.bound").withStyle(ChatFormatting.WHITE));
        } else {
            // "Bound to <ship name>" — the name highlighted so it reads at a glance.
            tooltip.add(Component.translatable("tooltip.create_riftborne.remote.bound_named",
                    Component.literal(name).withStyle(s -> s.withColor(TextColor.fromRgb(0xF1DD79))))
                .withStyle(ChatFormatting.WHITE));
        }
    }

    // --- Call-state item bar (from the item's call data) ----

    public static final int CALL_ARMED = 2;
    /**
     * These values match the states listed on callState; 0 is idle and 1 is surveying.
     */
    public static final int CALL_RISK = 3;
    /** ~10 s call window: the bar starts full and drains to empty as it runs out. */
    private static final double BAR_WINDOW = ShipCallManager.CALL_WINDOW_TICKS;

    /**
     * The bar shows only for the armed and risk states with time left on the client clock.
     */
    @Override public boolean isBarVisible(ItemStack stack) { return callBarTicksLeft(stack) > 0L; }

    @Override public int getBarWidth(ItemStack stack) {
        // Maps 0 to 200 ticks onto 0 to 13 pixels; 100 ticks left gives 100 / 200 * 13 = 6.5,
        // which rounds to 7.
        return Mth.clamp((int) Math.round(callBarTicksLeft(stack) / BAR_WINDOW * 13.0), 0, 13);
    }

    @Override public int getBarColor(ItemStack stack) {
        // Purple only while armed with time left; the risk state is always red.
        boolean armed = callState(stack) == CALL_ARMED && callBarTicksLeft(stack) > 0L;
        return armed ? 0xB061FF : 0xFF3B30; // purple while armed, red otherwise
    }

    /** 0 idle, 1 surveying, {@link #CALL_ARMED} armed, {@link #CALL_RISK} forced risk. */
    public static int callState(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A missing CallState reads as 0, which means idle.
        return data == null ? 0 : data.copyTag().getInt("CallState");
    }

    private static long callBarTicksLeft(ItemStack stack) {
        // Only the two timed states have a bar; the others report no time left.
        int state = callState(stack);
        if (state != CALL_ARMED && state != CALL_RISK) return 0L;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return 0L;
        CompoundTag tag = data.copyTag();
        if (!tag.contains("CallUntil")) return 0L;
        // Time is measured against the client's level; with no client level the bar stays hidden.
        Level clientLevel = ClientSide.level();
        if (clientLevel == null) return 0L;
        // Clamped to 0 to 200 ticks, so a call that has passed its end tick reads as 0 and a
        // far-off end tick reads as a full window.
        return Mth.clamp(tag.getLong("CallUntil") - clientLevel.getGameTime(), 0L, (long) BAR_WINDOW);
    }

    // --- Call intent stored on the item (drives the HUD + item bar) ---------------------------
    private static final String[] CALL_KEYS = {
        "CallState", "CallDist", "CallCost", "CallHave", "CallCharge", "CallBlocked",
        "CallReason", "CallUntil", "CallJump", "CallTarget" };

    /** Writes the call intent into every bound-to-{@code shipId} stack (server-side). */
    public static void setCall(ServerPlayer player, UUID shipId, int state, int dist, int cost, int have,
                               int charge, boolean blocked, String reason, long until, boolean jump, String target) {
        // Every matching remote gets the same values, so all of a player's remotes for one ship
        // show the same call.
        forEachBoundStack(player, shipId, stack -> {
            // The tag is a working copy, so the edits take effect only when it is set back at the
            // end.
            CompoundTag tag = tagOf(stack);
            tag.putInt("CallState", state);
            tag.putInt("CallDist", dist);
            tag.putInt("CallCost", cost);
            tag.putInt("CallHave", have);
            tag.putInt("CallCharge", charge);
            tag.putBoolean("CallBlocked", blocked);
            // A null reason is stored as empty, which the HUD shows as unreachable.
            tag.putString("CallReason", reason == null ? "" : reason);
            tag.putLong("CallUntil", until);
            tag.putBoolean("CallJump", jump);
            tag.putString("CallTarget", target);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        });
    }

    /** Clears the call intent from every bound-to-{@code shipId} stack (server-side). */
    public static void clearCall(ServerPlayer player, UUID shipId) {
        forEachBoundStack(player, shipId, stack -> {
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            // A stack with no custom data has nothing to clear.
            if (data == null) return;
            CompoundTag tag = data.copyTag();
            boolean changed = false;
            for (String key : CALL_KEYS) {
                if (tag.contains(key)) { tag.remove(key); changed = true; }
            }
            // The component is written back only when a key was actually removed.
            if (changed) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        });
    }

    /** Decoded call intent read off a remote stack. */
    public record CallInfo(int state, int distance, int cost, int have, int charge, boolean blocked,
                           String reason, long until, boolean jump, String target) {}

    /** Reads the call intent off a remote, or null when no call is stored ({@code CallState} absent). */
    public static CallInfo readCall(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        // CallState marks a stored call; the other keys fall back to 0, false or empty when
        // absent.
        if (!tag.contains("CallState")) return null;
        return new CallInfo(tag.getInt("CallState"), tag.getInt("CallDist"), tag.getInt("CallCost"),
            tag.getInt("CallHave"), tag.getInt("CallCharge"), tag.getBoolean("CallBlocked"),
            tag.getString("CallReason"), tag.getLong("CallUntil"), tag.getBoolean("CallJump"),
            tag.getString("CallTarget"));
    }

    /**
     * Clears a ship's binding + call intent from every matching remote stack across the player's
     * inventory, so a bar/tooltip doesn't linger on an unusable item.
     */
    public static void unbindMatching(ServerPlayer player, UUID shipId) {
        // Matching uses the old binding, so every remote bound to shipId loses both its binding
        // and its call keys in one pass.
        forEachBoundStack(player, shipId, stack -> {
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data == null) return;
            CompoundTag tag = data.copyTag();
            tag.remove("Ship");
            tag.remove("ShipName");
            for (String key : CALL_KEYS) tag.remove(key);
            // When nothing else remains, the component is removed so the stack goes back to having
            // no custom data.
            if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
            else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        });
    }

    /** Runs {@code action} on every inventory stack that is a remote bound to {@code shipId}. */
    private static void forEachBoundStack(ServerPlayer player, UUID shipId,
                                          Consumer<ItemStack> action) {
        Inventory inv = player.getInventory();
        // Walks every slot of the player's inventory container.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // Unbound stacks never match, because boundShip returns null for them.
            if (s.getItem() instanceof RiftEngineRemoteItem && shipId.equals(boundShip(s))) action.accept(s);
        }
    }

    private static CompoundTag tagOf(ItemStack stack) {
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy or a fresh tag; callers must set it back on the stack to keep their
        // edits.
        return existing != null ? existing.copyTag() : new CompoundTag();
    }

    private static UUID boundShip(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        // A Ship entry not stored as a UUID counts as unbound.
        return tag.hasUUID("Ship") ? tag.getUUID("Ship") : null;
    }

    /** Whether a stack is bound to a ship. */
    public static boolean isBound(ItemStack stack) { return boundShip(stack) != null; }

    private static String boundShipName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? "" : data.copyTag().getString("ShipName");
    }

    private static void setBoundShip(ItemStack stack, UUID shipId, String name) {
        CompoundTag tag = tagOf(stack);
        tag.putUUID("Ship", shipId);
        // A null name is stored as empty, which the tooltip shows as the generic bound text.
        tag.putString("ShipName", name == null ? "" : name);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Follows a binding to the ship's current UUID through the alias chain, refreshing the stored
     * ship name to match.
     */
    private static void migrateBinding(ServerLevel level, ItemStack stack) {
        UUID bound = boundShip(stack);
        if (bound == null) return;
        UUID current = ShipUuidAliasSavedData.get(level.getServer()).resolve(bound);
        // When there is no alias, the stack is left untouched.
        if (current.equals(bound)) return;
        CompoundTag tag = tagOf(stack);
        tag.putUUID("Ship", current);
        // The name is taken from ShipNameSavedData for the new id; an unnamed ship gets an empty
        // name.
        tag.putString("ShipName", ShipNameSavedData.get(level.getServer()).get(current));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void message(ServerPlayer player, String key) {
        // Passing true sends the message to the action bar, not the chat.
        player.displayClientMessage(
            Component.translatable("message.create_riftborne.call." + key).withStyle(ChatFormatting.GRAY), true);
    }
}
