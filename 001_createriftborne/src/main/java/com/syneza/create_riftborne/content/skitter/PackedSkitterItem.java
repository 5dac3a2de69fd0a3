/*
 * Turns a packed skitter item into a live skitter and describes the frozen skitter without
 * spawning it. The tooltip decodes the entity tag held in the stack's entity-data component, and
 * useOn spawns a skitter from the stack on the server and uses up one item. appendHoverText always
 * adds either status lines or an undeployed hint. It then adds three modifier-gated blocks: Shift
 * for info, only when data exists, Ctrl for controls and Alt for GUI shortcuts. All lines go
 * through shared colour helpers that colour digit runs and arrow glyphs apart from the prose.
 * Upgrade levels come from one packed int with two bits per SkitterUpgrade ordinal, which feeds
 * both the upgrade count and the tank capacity.
 */
package com.syneza.create_riftborne.content.skitter;

import com.syneza.create_riftborne.content.skitter.client.SkitterCallKey;
import com.syneza.create_riftborne.content.skitter.client.SkitterDockKey;
import com.syneza.create_riftborne.content.skitter.client.SkitterHookupClient;
import com.syneza.create_riftborne.index.RiftborneEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Item form of a {@link Skitter}. A packed skitter keeps its entity state in the item's {@code minecraft:entity_data} component,
 * which is applied again when it is deployed; the tooltip reads that stored state.
 */
public class PackedSkitterItem extends Item {

    public PackedSkitterItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CustomData entityData = stack.get(DataComponents.ENTITY_DATA);
        boolean hasData = entityData != null && !entityData.isEmpty();
        // The tag is copied only when the component is non-empty, so tag is null exactly when
        // hasData is false. Every helper that takes it is therefore called only under hasData.
        CompoundTag tag = hasData ? entityData.copyTag() : null;

        if (hasData) {
            appendOwner(tooltip, tag);
            appendBaseInfo(tooltip, tag, context);
        } else {
            tooltip.add(Component.literal("Undeployed").withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("Right-click the ground to deploy a new skitter.").withStyle(ChatFormatting.DARK_GRAY));
        }

        // Three modifiers, each its own progressive-disclosure block.
        boolean shift = Screen.hasShiftDown();
        boolean ctrl = Screen.hasControlDown();
        boolean alt = Screen.hasAltDown();

        // Blank spacer before the hold hints. Each expanded block adds its own trailing blank line
        // so the next hint stays separated; the Alt block is last and needs none.
        tooltip.add(Component.empty());
        // The Shift hint is offered only when there is stored data, because appendInfo reads the
        // tag; the Ctrl and Alt hints always show.
        if (hasData) {
            tooltip.add(holdLine("Shift", "info", shift));
            if (shift) {
                appendInfo(tooltip, tag, context);
                tooltip.add(Component.empty());
            }
        }
        tooltip.add(holdLine("Ctrl", "controls", ctrl));
        if (ctrl) {
            appendControls(tooltip);
            tooltip.add(Component.empty());
        }
        tooltip.add(holdLine("Alt", "inventory shortcuts", alt));
        if (alt) appendShortcuts(tooltip);

        super.appendHoverText(stack, context, tooltip, flag);
    }

    /** Status lines shown whenever the item holds a packed skitter. */
    private static void appendBaseInfo(List<Component> tooltip, CompoundTag t, TooltipContext context) {
        // getInt gives 0 for a missing key, so a tag without Fuel reads as empty.
        int fuel = t.getInt("Fuel");
        int slotFuel = pendingFuel(t, context);
        tooltip.add(fuel > 0
                ? kvValue("Fuel: ", fuelTime(fuel))
                : kvFixed("Fuel: ", "empty", DGRAY));
        if (slotFuel > 0)
            tooltip.add(Component.literal("  + " + fuelTime(slotFuel) + " in the fuel slot")
                    .withStyle(ChatFormatting.DARK_GRAY));

        int upgrades = t.getInt("Upgrades");
        int upgradeCount = 0;
        // Each upgrade's level sits in two bits at offset ordinal*2 (range 0..3), Stack Size's in
        // its own StackLevel int, so the sum counts levels rather than distinct upgrades. Example:
        // ordinal 0 at level 2 and ordinal 1 at level 1 give upgrades 0b0110 and a count of 3.
        for (SkitterUpgrade u : SkitterUpgrade.values())
            upgradeCount += u == SkitterUpgrade.STACK_SIZE ? t.getInt("StackLevel") : (upgrades >> (u.ordinal() * 2)) & 0b11;
        if (upgradeCount > 0)
            tooltip.add(kvValue("Upgrades: ", upgradeCount + " \u00b7 Tier " + roman(highestTier(t.getByte("TierUnlocks")))));
    }

    /** Shift-only: storage + tank, straight off the frozen entity data. */
    private static void appendInfo(List<Component> tooltip, CompoundTag t, TooltipContext context) {
        // Counts the compound entries in the saved InventoryBig list (or the old format's Items
        // list), i.e. stored stacks rather than total item quantity.
        int count = t.contains("InventoryBig") ? t.getList("InventoryBig", Tag.TAG_COMPOUND).size()
                : t.contains("Inventory") ? t.getCompound("Inventory").getList("Items", Tag.TAG_COMPOUND).size() : 0;
        tooltip.add(count == 0
                ? kvFixed("Storage: ", "empty", DGRAY)
                : kvValue("Storage: ", count == 1 ? "1 item" : count + " items"));
        // Tank capacity is derived from the same packed upgrades int that appendBaseInfo counts.
        appendFluid(tooltip, t, context, t.getInt("Upgrades"));
    }

    /** Ctrl: deploy / pack up / fuel / store / ride / dye / sand / wrench, call, dock, unload. */
    private static void appendControls(List<Component> tooltip) {
        ctl(tooltip, "R-Click", "the ground \u2192 deploy it");
        ctl(tooltip, "Sneak + Wrench + hold R-Click", "\u2192 pack it back up");
        ctl(tooltip, "R-Click", "the head with fuel \u2192 refuel it");
        ctl(tooltip, "R-Click", "a side hatch with an item \u2192 store it");
        ctl(tooltip, "Sneak + R-Click", "(or E while riding) \u2192 open storage");
        ctl(tooltip, "R-Click", "it empty-handed \u2192 ride it");
        ctl(tooltip, "R-Click", "with dye \u2192 dye a highlighted part");
        ctl(tooltip, "R-Click", "with sandpaper \u2192 sand a part's dye off");
        ctl(tooltip, "R-Click", "with a Wrench \u2192 toggle follow / stay");
        // Key lines show the name of the player's current binding, so rebinding a key changes the
        // tooltip text.
        keyCtl(tooltip, SkitterCallKey.CALL_SKITTER, "call it to you (needs Rift Recall)");
        keyCtl(tooltip, SkitterDockKey.DOCK_SKITTER, "dock to an active Docking Connector (needs Docking)");
        keyCtl(tooltip, SkitterHookupClient.HOOKUP, "unload into a funnel or chute");
    }

    /** Alt: modifier-click shortcuts in the storage GUI. */
    private static void appendShortcuts(List<Component> tooltip) {
        tooltip.add(Component.literal("In the storage GUI:").withStyle(ChatFormatting.DARK_GRAY));
        ctl(tooltip, "Shift + L-Click", "\u2192 into bulk storage");
        ctl(tooltip, "Ctrl + L-Click", "\u2192 into the fixed keep slots");
        ctl(tooltip, "Alt + L-Click", "\u2192 into the fluid tank");
        ctl(tooltip, "L-Click the tank", "with a bucket \u2192 fill or drain it");
    }

    /** A header line saying what the modifier expands. */
    private static Component holdLine(String key, String what, boolean active) {
        return Component.literal("Hold [").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(key).withStyle(active ? ChatFormatting.WHITE : ChatFormatting.GRAY))
                .append(Component.literal("] for " + what).withStyle(ChatFormatting.DARK_GRAY));
    }

    // --- Line helpers ---

    /** Owner line, coloured by whether the current player is the owner. */
    private static void appendOwner(List<Component> tooltip, CompoundTag t) {
        // Without an Owner UUID no owner line is shown at all.
        if (!t.hasUUID("Owner")) return;
        Minecraft mc = Minecraft.getInstance();
        // Tooltips are built on the client, so the owner is compared with the local player; with
        // no player loaded, the owner is treated as someone else.
        boolean you = mc.player != null && t.getUUID("Owner").equals(mc.player.getUUID());
        if (you) tooltip.add(kvFixed("Owner: ", "You", GREEN));
        else {
            String name = t.getString("OwnerName");
            // An empty or missing OwnerName falls back to a generic label.
            tooltip.add(kvFixed("Owner: ", name.isEmpty() ? "someone else" : name, GOLD_KEY));
        }
    }

    /** Formats a fuel amount in ticks as minutes and seconds. */
    private static String fuelTime(int fuel) {
        // Assumes 20 ticks per second and truncates seconds. 2500 ticks → 125 s → "2m 5s"; 900
        // ticks → "45s"; under 20 ticks → "0s".
        int s = fuel / 20;
        return s >= 60 ? (s / 60) + "m " + (s % 60) + "s" : s + "s";
    }

    private static int highestTier(byte tierUnlocks) {
        // Bit 1 is tested first, so it wins over bit 0: 0b11 and 0b10 give 3, 0b01 gives 2, and 0
        // gives 1.
        if ((tierUnlocks & 0b10) != 0) return 3;
        if ((tierUnlocks & 0b01) != 0) return 2;
        return 1;
    }

    /**
     * Any tier of 3 or more prints as III.
     */
    private static String roman(int tier) { return tier >= 3 ? "III" : tier == 2 ? "II" : "I"; }

    // --- Styled-line helpers ---

    private static final int GOLD_KEY = 0xf1dd79;
    private static final int GOLD_SOFT = 0xc9974c;
    private static final int GREEN = 0x8cba51;
    private static final int AQUA = 0x7fcde0;
    private static final int DGRAY = 0x555555;

    /** {@code label: value} — label grey, whole value in the given colour. */
    private static Component kvFixed(String label, String value, int valueRgb) {
        return Component.literal(label).withStyle(ChatFormatting.GRAY).append(colored(value, valueRgb));
    }

    /** {@code label: value} — label grey, value in the accent palette; digit runs in one yellow, the rest in another. */
    private static Component kvValue(String label, String value) {
        return Component.literal(label).withStyle(ChatFormatting.GRAY).append(valueColored(value));
    }

    /**
     * Splits the string into maximal runs of digits and non-digits, with digit runs in GOLD_KEY
     * and the rest in GOLD_SOFT. Example: " 500 / 16000 mB" yields " ", "500", " / ", "16000", "
     * mB", alternating soft and key. An empty string yields an empty component.
     */
    private static MutableComponent valueColored(String s) {
        MutableComponent out = Component.empty();
        StringBuilder run = new StringBuilder();
        boolean digits = false;
        for (int i = 0; i < s.length(); i++) {
            boolean d = Character.isDigit(s.charAt(i));
            // A run is flushed when the digit/non-digit kind flips; the first character never
            // flushes because the run is still empty.
            if (run.length() > 0 && d != digits) {
                out.append(colored(run.toString(), digits ? GOLD_KEY : GOLD_SOFT));
                run.setLength(0);
            }
            run.append(s.charAt(i));
            digits = d;
        }
        // Emits the final run, which the loop never flushes.
        if (run.length() > 0) out.append(colored(run.toString(), digits ? GOLD_KEY : GOLD_SOFT));
        return out;
    }

    /** {@code key rest} — key yellow, {@code →} yellow, prose soft. */
    private static void ctl(List<Component> tooltip, String key, String rest) {
        // rest is prefixed with a space so it doesn't touch the key text.
        tooltip.add(colored(key, GOLD_KEY).append(effect(" " + rest)));
    }

    private static void keyCtl(List<Component> tooltip, KeyMapping key, String rest) {
        // copy() gives a MutableComponent that can be restyled gold.
        tooltip.add(key.getTranslatedKeyMessage().copy()
                .withStyle(s2 -> s2.withColor(TextColor.fromRgb(GOLD_KEY)))
                .append(effect(" \u2192 " + rest)));
    }

    /** Soft prose with the {@code →} arrows drawn in gold. */
    private static MutableComponent effect(String rest) {
        MutableComponent out = Component.empty();
        int start = 0;
        // Splits around each arrow so only the arrow is GOLD_KEY and the text between arrows is
        // GOLD_SOFT. Empty pieces from a leading or doubled arrow are skipped. Example: " the
        // ground → deploy it" gives " the ground ", "→", " deploy it".
        for (int i = 0; i < rest.length(); i++) {
            if (rest.charAt(i) == '\u2192') {
                if (i > start) out.append(colored(rest.substring(start, i), GOLD_SOFT));
                out.append(colored("\u2192", GOLD_KEY));
                start = i + 1;
            }
        }
        if (start < rest.length()) out.append(colored(rest.substring(start), GOLD_SOFT));
        return out;
    }

    private static MutableComponent colored(String text, int rgb) {
        return Component.literal(text).withStyle(s -> s.withColor(TextColor.fromRgb(rgb)));
    }

    // --- Fuel slot and tank readouts ---

    /**
     * Fuel held in the stored fuel slot: {@link Skitter#skitterFuelValue} of the item times the stack size. 0 when there's no
     * registry access, no fuel slot or an empty slot.
     */
    private static int pendingFuel(CompoundTag tag, TooltipContext context) {
        HolderLookup.Provider registries = context.registries();
        // Returns 0 without registries, since the slot's stack can't be decoded without them.
        if (registries == null || !tag.contains("FuelSlot")) return 0;
        // A throwaway one-slot handler decodes the saved FuelSlot tag, and its slot 0 is read as
        // the fuel stack.
        ItemStackHandler fuelHandler = new ItemStackHandler(1);
        fuelHandler.deserializeNBT(registries, tag.getCompound("FuelSlot"));
        ItemStack fuel = fuelHandler.getStackInSlot(0);
        // Example: 4 items worth 1600 each give 6400 ticks, which fuelTime shows as "5m 20s".
        return fuel.isEmpty() ? 0 : Skitter.skitterFuelValue(fuel) * fuel.getCount();
    }

    private static void appendFluid(List<Component> tooltip, CompoundTag tag, TooltipContext context, int upgrades) {
        // Nothing is shown unless a tank tag with a Fluid entry decodes to a non-empty fluid
        // stack.
        if (!tag.contains("FluidTank") || context.registries() == null) return;
        CompoundTag tank = tag.getCompound("FluidTank");
        if (!tank.contains("Fluid")) return;
        HolderLookup.Provider registries = context.registries();
        if (registries == null) return;
        FluidStack fs = FluidStack.parseOptional(registries, tank.getCompound("Fluid"));
        if (fs.isEmpty()) return;
        // Capacity doubles per tank-upgrade level from 8000 mB: level 1 → 8000, 2 → 16000, 3 →
        // 32000. With no tank upgrade the cap reads 0 even if fluid is stored.
        int lvl = (upgrades >> (SkitterUpgrade.FLUID_TANK.ordinal() * 2)) & 0b11;
        int cap = lvl <= 0 ? 0 : 8_000 << (lvl - 1);
        tooltip.add(Component.literal("Tank: ").withStyle(ChatFormatting.GRAY)
                .append(fs.getFluidType().getDescription().copy().withStyle(s -> s.withColor(TextColor.fromRgb(AQUA))))
                .append(valueColored(" " + fs.getAmount() + " / " + cap + " mB")));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player user = context.getPlayer();
        // While this item is on cooldown for the player, the use fails on both sides.
        if (user != null && user.getCooldowns().isOnCooldown(this)) return InteractionResult.FAIL;

        Level level = context.getLevel();
        // The client only reports success; all spawning happens on the server.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;

        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        BlockState state = level.getBlockState(clicked);

        // A clicked block without collision (grass, water) is spawned into; otherwise spawn against the clicked face.
        BlockPos spawnPos = state.getCollisionShape(level, clicked).isEmpty() ? clicked : clicked.relative(face);
        // True only when the spawn moved onto the top of a solid block: clicking the UP face of
        // stone at y 64 spawns at y 65 with the flag set. Clicking into grass keeps the clicked
        // position and clears it. The value goes in as the last spawn flag.
        boolean offsetYMore = !clicked.equals(spawnPos) && face == Direction.UP;

        // The stack is passed to spawn so its stored entity data is applied to the new skitter. A
        // null result means nothing was placed, and the item is kept.
        var entity = RiftborneEntities.SKITTER.get().spawn(serverLevel, stack, context.getPlayer(), spawnPos,
                MobSpawnType.SPAWN_EGG, true, offsetYMore);
        if (entity != null) {
            stack.shrink(1);
            Player player = context.getPlayer();
            // Creative players also have their held stack cleared and, for a server player, the
            // inventory menu rebroadcast. Deploying therefore uses up the packed skitter even in
            // creative.
            if (player != null && player.getAbilities().instabuild) {
                player.setItemInHand(context.getHand(), ItemStack.EMPTY);
                if (player instanceof ServerPlayer serverPlayer) serverPlayer.inventoryMenu.broadcastChanges();
            }
            level.gameEvent(player, GameEvent.ENTITY_PLACE, spawnPos);
            // CONSUME marks the use as handled on the server after a successful spawn.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }
}
