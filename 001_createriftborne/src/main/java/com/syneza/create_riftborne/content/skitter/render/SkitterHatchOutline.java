/*
 * Decides each call whether to highlight one skitter's hatch and, if so, asks the Outliner for a
 * border and a checkered fill over two model parts. In debug mode any skitter within 8 blocks is
 * outlined. Otherwise several conditions must all hold: the crosshair rests on this skitter or one
 * of its part entities, the player is not riding it, and it is not folding. The main hand must
 * also hold something other than a stick, arrow or wrench, and the look must pick the hatch
 * region. Colour, alpha and width come from SkitterTuning.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.StickLook;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllSpecialTextures;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.entity.PartEntity;

public final class SkitterHatchOutline {
    private SkitterHatchOutline() {}

    public static void update(Skitter entity) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        boolean debug = SkitterTuning.hatchOutlineDebug >= 0.5;
        if (debug) {
            // 64 is a squared distance, so the limit is 8 blocks.
            if (entity.distanceToSqr(player) > 64.0) return;
        } else {
            if (lookedAtSkitter(mc) != entity) return;
            if (player.getVehicle() == entity) return;
            if (entity.isFolding()) return;

            ItemStack held = player.getMainHandItem();
            if (held.isEmpty()) return;
            if (StickLook.holdingStick(player) || StickLook.holdingArrow(player)) return;
            if (AllItems.WRENCH.isIn(held)) return;

            if (entity.pickRegion(player) != Skitter.Region.HATCH) return;
        }

        int r = (int) SkitterTuning.hatchOutlineR;
        int g = (int) SkitterTuning.hatchOutlineG;
        int b = (int) SkitterTuning.hatchOutlineB;
        // Alpha is a 0..1 fraction scaled to a byte and clamped; 0.4 gives round(102.0) = 102.
        int fillAlpha = Mth.clamp((int) Math.round(SkitterTuning.hatchOutlineAlpha * 255.0), 0, 255);
        // Width is tuned in sixteenths of a block, so 2 gives 0.125.
        float lineWidth = (float) (SkitterTuning.hatchOutlineWidth / 16.0);

        for (int side = 0; side < 2; side++) {
            int part = side == 0 ? SkitterPartOutline.HATCH_L : SkitterPartOutline.HATCH_R;
            // Slot keys carry the entity id and side, so each skitter and side keeps its own
            // border and fill; the fill uses width 0 so only its faces draw.
            Outliner.getInstance()
                    .showOutline("skitter_hatch_border_" + entity.getId() + "_" + side,
                            new SkitterPartOutline(entity, part))
                    .colored(new Color(r, g, b, 255))
                    .lineWidth(lineWidth);
            Outliner.getInstance()
                    .showOutline("skitter_hatch_fill_" + entity.getId() + "_" + side,
                            new SkitterPartOutline(entity, part))
                    .colored(new Color(r, g, b, fillAlpha))
                    .lineWidth(0f)
                    .withFaceTexture(AllSpecialTextures.HIGHLIGHT_CHECKERED);
        }
    }

    private static Skitter lookedAtSkitter(Minecraft mc) {
        Entity picked = mc.crosshairPickEntity;
        if (picked instanceof Skitter s) return s;
        // A pick that lands on a multipart piece resolves to its owning skitter.
        if (picked instanceof PartEntity<?> part && part.getParent() instanceof Skitter s) return s;
        return null;
    }
}
