/*
 * Shows outlines on a Skitter's dyeable parts when the local player is close and holds a dye or
 * sandpaper. update picks the held item, derives a colour, fill alpha and line width from tuning
 * values, and then registers two outlines per part with the shared Outliner: a solid border and a
 * checkered, translucent fill. Each outline is keyed by a string slot built from the entity id and
 * part index, so repeated calls reuse the same keys instead of adding new ones.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllSpecialTextures;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;

/**
 * Holding a dye (or sandpaper) outlines the dyeable parts the held item would actually change,
 * with a colored border plus a checkered fill.
 */
public final class SkitterDyeOutlines {
    /**
     * Squared 8-block range, compared with distanceToSqr to avoid a square root.
     */
    private static final double RANGE_SQR = 8.0 * 8.0;

    private SkitterDyeOutlines() {}

    public static void update(Skitter entity) {
        Player p = Minecraft.getInstance().player;
        // Without a client player nothing is shown.
        if (p == null || entity.distanceToSqr(p) > RANGE_SQR) {
            return;
        }
        ItemStack held = p.getMainHandItem();
        boolean dye = held.getItem() instanceof DyeItem;
        boolean sand = !dye && isSandpaper(held);
        // The off hand is checked only when the main hand holds neither item, so the main hand
        // wins when both qualify.
        if (!dye && !sand) {
            held = p.getOffhandItem();
            dye = held.getItem() instanceof DyeItem;
            sand = !dye && isSandpaper(held);
        }
        if (!dye && !sand) {
            return;
        }
        // heldDye stays null for sandpaper and is only dereferenced on the dye path below.
        DyeColor heldDye = dye
                ? ((DyeItem) held.getItem()).getDyeColor() : null;

        // dye's own diffuse color, or white for sandpaper
        int rgb = 0xFFFFFF;
        if (dye && SkitterTuning.dyeOutlineColored >= 0.5) {
            // The mask keeps only the 24-bit RGB before the colour is split into channels.
            rgb = heldDye.getTextureDiffuseColor() & 0xFFFFFF;
        }
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // fill alpha from the 0..1 fraction
        int fillAlpha = Mth.clamp((int) Math.round(SkitterTuning.dyeOutlineAlpha * 255.0), 0, 255);
        // line width given in pixels (1/16 block)
        float lineWidth = (float) (SkitterTuning.dyeOutlineThick / 16.0);

        // only outline parts the held item would actually change
        boolean[] show = dye
                ? new boolean[] { entity.getHeadColor() != heldDye,
                        entity.getShaftColor() != heldDye, entity.getGearColor() != heldDye }
                : new boolean[] { entity.getHeadColor() != null, entity.getShaftColor() != null,
                        entity.getGearColor() != null };

        // The part index also goes to SkitterPartOutline and the slot names, so it must match the
        // order of show.
        for (int part = 0; part < 3; part++) {
            if (!show[part]) {
                continue;
            }
            // colored border
            Outliner.getInstance()
                    .showOutline(borderSlot(entity, part), new SkitterPartOutline(entity, part))
                    .colored(new Color(r, g, b, 255))
                    .lineWidth(lineWidth);
            // checkered fill
            Outliner.getInstance()
                    .showOutline(fillSlot(entity, part), new SkitterPartOutline(entity, part))
                    .colored(new Color(r, g, b, fillAlpha))
                    .lineWidth(0f)
                    .withFaceTexture(AllSpecialTextures.HIGHLIGHT_CHECKERED);
        }
    }

    private static boolean isSandpaper(ItemStack s) {
        return AllItems.SAND_PAPER.isIn(s)
                || AllItems.RED_SAND_PAPER.isIn(s);
    }

    // distinct slots per part for the border and the fill so they don't overwrite each other
    private static String borderSlot(Skitter e, int part) {
        // The entity id in the key keeps outlines of different Skitters apart.
        return "skitter_dye_border_" + e.getId() + "_" + part;
    }

    private static String fillSlot(Skitter e, int part) {
        return "skitter_dye_fill_" + e.getId() + "_" + part;
    }
}
