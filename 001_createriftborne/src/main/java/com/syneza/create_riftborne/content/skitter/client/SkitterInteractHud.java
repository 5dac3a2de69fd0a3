/*
 * Each render, this finds the Skitter under the crosshair, hit directly or through one of its part
 * entities. It picks an icon from the region the player is aiming at and the main-hand item, and
 * draws it at interactIconX/Y/Scale. Nothing is drawn while riding that Skitter, while it is
 * folding, with the stick, an arrow or the wrench in hand, or when region and item fit neither
 * case.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.StickLook;
import com.simibubi.create.AllItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Context prompt for interacting with a Skitter from the outside, while looking at one that the
 * player isn't riding: engine region + fuel in hand -> feed; hatch region with items in hand ->
 * cargo hatch (the full-inventory variant when it's full). Independent screen position/scale.
 */
public final class SkitterInteractHud {
    private SkitterInteractHud() {}

    private static final ResourceLocation FEED =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/skitter_feed_fuel_icon.png");
    private static final ResourceLocation HATCH =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/skitter_item_hatch_icon.png");
    private static final ResourceLocation HATCH_FULL =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/skitter_item_hatch_full_inv.png");
    private static final int ICON_W = 16, ICON_H = 16;

    public static final LayeredDraw.Layer LAYER = SkitterInteractHud::render;

    private static void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (mc.options.hideGui || player == null || mc.level == null) return;

        Skitter skitter = lookedAtSkitter(mc);
        // Only riding this particular Skitter suppresses the prompt; a rider of one Skitter still
        // sees prompts when looking at another.
        if (skitter == null || player.getVehicle() == skitter) return;
        if (skitter.isFolding()) return;

        // No prompt while holding the stick, an arrow or the wrench.
        if (StickLook.holdingStick(player) || StickLook.holdingArrow(player)
                || AllItems.WRENCH.isIn(player.getMainHandItem())) return;

        // Only the main hand is checked, so fuel or items held in the off hand never bring up a
        // prompt.
        ItemStack held = player.getMainHandItem();
        Skitter.Region region = skitter.pickRegion(player);
        ResourceLocation icon;
        // The engine only prompts with Skitter fuel held; any other item aimed at the engine shows
        // nothing. The hatch prompts for any non-empty stack and swaps to the full variant when
        // the inventory reports full.
        if (region == Skitter.Region.ENGINE && Skitter.isSkitterFuel(held)) {
            icon = FEED;
        } else if (region == Skitter.Region.HATCH && !held.isEmpty()) {
            icon = skitter.isInventoryFull() ? HATCH_FULL : HATCH;
        } else {
            return;
        }

        CrosshairHud.draw(g, icon, 0, 0, ICON_W, ICON_H, ICON_W, ICON_H,
                SkitterTuning.interactIconX, SkitterTuning.interactIconY, SkitterTuning.interactIconScale);
    }

    /** The Skitter under the crosshair, either picked directly or through one of its part entities. */
    private static Skitter lookedAtSkitter(Minecraft mc) {
        // A null pick, or any entity that is neither a Skitter nor a part of one, yields null, and
        // render then draws nothing.
        Entity e = mc.crosshairPickEntity;
        if (e instanceof Skitter s) return s;
        // A hit can land on a part entity rather than the main body, so its parent is resolved to
        // reach the Skitter.
        if (e instanceof PartEntity<?> part && part.getParent() instanceof Skitter s) return s;
        return null;
    }
}
