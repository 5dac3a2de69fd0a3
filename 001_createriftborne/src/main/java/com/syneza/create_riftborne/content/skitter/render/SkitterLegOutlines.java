/*
 * Shows outlines on a skitter's legs when a player within 8 blocks holds dye or sandpaper that
 * would change them. The main hand is checked first, and the off hand only when the main hand
 * holds neither. Dye highlights legs not already that colour, while sandpaper highlights only
 * painted legs. Each box stored for the entity in SkitterLegCapture gets a border and a checkered
 * fill.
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

public final class SkitterLegOutlines {
    /**
     * Squared distance, so the range is 8 blocks.
     */
    private static final double RANGE_SQR = 64.0;

    private SkitterLegOutlines() {}

    public static void update(Skitter entity) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        if (entity.distanceToSqr(player) > RANGE_SQR) return;

        ItemStack held = player.getMainHandItem();
        boolean dye = held.getItem() instanceof DyeItem;
        boolean sand = !dye && isSandpaper(held);
        if (!dye && !sand) {
            held = player.getOffhandItem();
            dye = held.getItem() instanceof DyeItem;
            sand = !dye && isSandpaper(held);
        }
        if (!dye && !sand) return;

        // dye -> only a leg of another color; paper -> only a painted one
        DyeColor heldDye = dye ? ((DyeItem) held.getItem()).getDyeColor() : null;
        // Example: red dye on red legs returns early, and sandpaper on unpainted (null) legs
        // returns early.
        if (dye ? entity.getLegColor() == heldDye : entity.getLegColor() == null) return;

        SkitterLegCapture.LegBox[] boxes = SkitterLegCapture.get(entity.getId());
        // No boxes have been stored for this id yet, so there is nothing to outline.
        if (boxes == null || boxes.length == 0) return;

        int rgb = 0xFFFFFF;
        // Masking drops the top byte so only RGB remains; 0x3C44AA splits into r 60, g 68, b 170.
        // Sandpaper, or dye with the coloured setting off, stays white.
        if (dye && SkitterTuning.dyeOutlineColored >= 0.5) rgb = heldDye.getTextureDiffuseColor() & 0xFFFFFF;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        int fillAlpha = Mth.clamp((int) Math.round(SkitterTuning.dyeOutlineAlpha * 255.0), 0, 255);
        float lineWidth = (float) (SkitterTuning.dyeOutlineThick / 16.0);

        // Index i is the same index each SkitterLegOutline reads back from the captured array.
        for (int i = 0; i < boxes.length; i++) {
            Outliner.getInstance()
                    .showOutline("skitter_leg_border_" + entity.getId() + "_" + i, new SkitterLegOutline(entity.getId(), i))
                    .colored(new Color(r, g, b, 255))
                    .lineWidth(lineWidth);
            Outliner.getInstance()
                    .showOutline("skitter_leg_fill_" + entity.getId() + "_" + i, new SkitterLegOutline(entity.getId(), i))
                    .colored(new Color(r, g, b, fillAlpha))
                    .lineWidth(0f)
                    .withFaceTexture(AllSpecialTextures.HIGHLIGHT_CHECKERED);
        }
    }

    private static boolean isSandpaper(ItemStack stack) {
        return AllItems.SAND_PAPER.isIn(stack) || AllItems.RED_SAND_PAPER.isIn(stack);
    }
}
