/*
 * Each client tick, while the local player rides a Skitter that has docking and is not docked,
 * finds the nearest active docking connector in range that no other skitter occupies and outlines
 * it with Create's Outliner. The highlighted flag records whether a connector is shown;
 * SkitterDockKey and SkitterDockHud read it through isHighlighted. Whenever no target exists,
 * clear resets the flag and removes both outlines together, so the flag and the visible outline
 * stay in step.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.compat.DockingCheck;
import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.render.DockConnectorOutline;
import com.simibubi.create.AllSpecialTextures;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class SkitterDockClient {
    /**
     * The same two keys are passed to showOutline every tick and to remove, which is how the
     * outlines are found again to update or clear.
     */
    private static final Object OUTLINE_LINE = "create_riftborne:skitter_dock_line";
    private static final Object OUTLINE_FILL = "create_riftborne:skitter_dock_fill";

    /**
     * True from a tick that found a connector until the next tick that does not.
     */
    private static boolean highlighted;

    private SkitterDockClient() {
    }

    public static boolean isHighlighted() {
        return highlighted;
    }

    private static void clearOutlines() {
        Outliner.getInstance().remove(OUTLINE_LINE);
        Outliner.getInstance().remove(OUTLINE_FILL);
    }

    private static void clear() {
        highlighted = false;
        clearOutlines();
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !(player.getVehicle() instanceof Skitter skitter)
                || !skitter.hasDocking() || skitter.isDocked()) {
            clear();
            return;
        }

        // Connectors already occupied are excluded from the search, both lookups using the same
        // dock range.
        final BlockPos connector = DockingCheck.nearestActiveConnector(mc.level, skitter,
            SkitterTuning.dockRange, Skitter.occupiedDockTargets(mc.level, skitter, SkitterTuning.dockRange));
        if (connector == null) {
            clear();
            return;
        }

        highlighted = true;

        final int r = ch(SkitterTuning.dockR);
        final int g = ch(SkitterTuning.dockG);
        final int b = ch(SkitterTuning.dockB);
        // Two outlines on one connector: an opaque thin line, and a fill with no line width, a
        // checkered face texture and its alpha taken from tuning.
        Outliner.getInstance().showOutline(OUTLINE_LINE, new DockConnectorOutline(mc.level, connector))
            .colored(new Color(r, g, b, 255))
            .lineWidth(1 / 16f);
        Outliner.getInstance().showOutline(OUTLINE_FILL, new DockConnectorOutline(mc.level, connector))
            .colored(new Color(r, g, b, ch(SkitterTuning.dockA)))
            .lineWidth(0.0F)
            .withFaceTexture(AllSpecialTextures.HIGHLIGHT_CHECKERED);
    }

    /**
     * Rounds and clamps a tuning value into a colour channel: 300.4 gives 255, 12.6 gives 13, -5
     * gives 0.
     */
    private static int ch(final double v) {
        return Mth.clamp((int) Math.round(v), 0, 255);
    }
}
