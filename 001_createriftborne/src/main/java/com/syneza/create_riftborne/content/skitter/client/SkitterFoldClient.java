/*
 * While the use key is held with a Create wrench in either hand, latches onto a folding Skitter,
 * aimed at directly or through one of its body parts, and sends a FoldSkitterPayload every tick.
 * Letting go of the key or the wrench sends a single ReleaseFoldPayload for the latched id and
 * clears it. foldingId is the shared state: the tick handler writes it and currentFold reads it
 * for SkitterFoldHud.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterBodyPart;
import com.syneza.create_riftborne.network.FoldSkitterPayload;
import com.syneza.create_riftborne.network.ReleaseFoldPayload;
import com.simibubi.create.AllItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SkitterFoldClient {
    /**
     * Entity id of the latched skitter, or -1 when none.
     */
    private static int foldingId = -1;

    private SkitterFoldClient() {
    }

    /**
     * Returns null when nothing is latched, the entity is gone, or it has stopped folding, which
     * hides the fold HUD.
     */
    public static Skitter currentFold() {
        final Minecraft mc = Minecraft.getInstance();
        if (foldingId < 0 || mc.level == null) {
            return null;
        }
        return mc.level.getEntity(foldingId) instanceof Skitter s && s.isFolding() ? s : null;
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !mc.options.keyUse.isDown()
                || !(AllItems.WRENCH.isIn(player.getMainHandItem()) || AllItems.WRENCH.isIn(player.getOffhandItem()))) {
            // A release is only sent for a latched id and while player and level exist; the id is
            // cleared in every case.
            if (foldingId >= 0) {
                if (player != null && mc.level != null) {
                    PacketDistributor.sendToServer(new ReleaseFoldPayload(foldingId));
                }
                foldingId = -1;
            }
            return;
        }

        // An existing latch is kept while that skitter still folds, so moving the aim off it does
        // not break the hold.
        Skitter skitter = foldingId >= 0 && mc.level.getEntity(foldingId) instanceof Skitter latched && latched.isFolding()
            ? latched
            : null;
        if (skitter == null) {
            final Entity picked = mc.crosshairPickEntity;
            final Skitter aimed = picked instanceof Skitter s ? s
                : picked instanceof SkitterBodyPart part ? part.getParent() : null;
            if (aimed != null && aimed.isFolding()) {
                skitter = aimed;
            }
        }
        // The fold payload is sent every tick the hold lasts, not only once.
        if (skitter != null) {
            foldingId = skitter.getId();
            PacketDistributor.sendToServer(new FoldSkitterPayload(foldingId));
        } else {
            // Aiming at nothing that is folding clears the latch.
            foldingId = -1;
        }
    }
}
