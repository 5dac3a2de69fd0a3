/*
 * Hooks the use key on the client and looks for a dye or Create sand paper, checking the main hand
 * first, then the off hand. It casts a REACH-block ray from the eye against the captured oriented
 * leg boxes of every nearby undocked Skitter. It keeps the nearest leg hit that lies closer than
 * that Skitter's body hit, and sends a DyeSkitterLegPayload for the winning Skitter. Only when a
 * payload is sent is the event canceled with a hand swing, so the normal use action does not also
 * run; otherwise the event passes through untouched.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.render.SkitterLegCapture;
import com.syneza.create_riftborne.network.DyeSkitterLegPayload;
import com.simibubi.create.AllItems;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Paint an individual mecha leg with any dye: stand near an undocked Skitter, crosshair a leg, and
 * right-click with a dye (main or off hand). Detection runs against the oriented leg boxes from
 * {@link SkitterLegCapture}, compared against the body hit distance so only a leg in front of the
 * body counts. Sand paper strips the leg instead. Consumes the click when it applies.
 */
public final class SkitterLegDye {
    private SkitterLegDye() {}

    private static final double REACH = 5.0;

    public static void onUse(InputEvent.InteractionKeyMappingTriggered e) {
        if (!e.isUseItem()) return;
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.player;
        if (p == null || mc.level == null) return;
        // The main hand wins: if it holds a dye or sand paper, the off hand is never checked.
        DyeColor dye = dyeOf(p.getMainHandItem());
        boolean sand = dye == null && isSandpaper(p.getMainHandItem());
        if (dye == null && !sand) {
            dye = dyeOf(p.getOffhandItem());
            sand = dye == null && isSandpaper(p.getOffhandItem());
        }
        if (dye == null && !sand) return;

        Vec3 eye = p.getEyePosition();
        Vec3 far = eye.add(p.getViewVector(1f).scale(REACH));
        Skitter hitSkitter = null;
        double bestDist = Double.MAX_VALUE;
        // Candidates are Skitters within 7 blocks of the player's box; one with no captured leg
        // boxes for its id is skipped.
        for (var s : mc.level.getEntitiesOfClass(Skitter.class, p.getBoundingBox().inflate(7.0))) {
            if (s.isDocked()) continue;
            var boxes = SkitterLegCapture.get(s.getId());
            if (boxes == null) continue;
            double legDist = Double.MAX_VALUE;
            // All distances here are squared: clipLegBox returns a squared distance, which is
            // compared with bodyRegionHitDistSqr and across Skitters. Double.MAX_VALUE means no
            // leg box was hit.
            for (var b : boxes) legDist = Math.min(legDist, clipLegBox(b, eye, far));
            if (legDist == Double.MAX_VALUE) continue;
            if (legDist >= s.bodyRegionHitDistSqr(p)) continue;   // body in front: not a leg hit
            if (legDist < bestDist) { bestDist = legDist; hitSkitter = s; }
        }
        if (hitSkitter == null) return;
        // -1 = clear this leg; otherwise the dye id.
        PacketDistributor.sendToServer(new DyeSkitterLegPayload(hitSkitter.getId(), sand ? -1 : dye.getId()));
        e.setSwingHand(true);
        e.setCanceled(true);
    }

    /** Ray vs one oriented leg box: transform the ray into the box's local frame, slab-test. */
    private static double clipLegBox(SkitterLegCapture.LegBox b, Vec3 from, Vec3 to) {
        // A unit quaternion's conjugate is its inverse, so rotating the center offset by it
        // expresses the ray in the box's own axes. There the box is an axis-aligned AABB of
        // half-extents hx, hy, hz around the origin. Rotation keeps lengths, so the squared
        // distance measured locally equals the world one.
        Quaternionf inv = new Quaternionf(b.orient()).conjugate();
        Vector3f localFrom = new Vector3f((float) (from.x - b.cx()), (float) (from.y - b.cy()), (float) (from.z - b.cz())).rotate(inv);
        Vector3f localTo = new Vector3f((float) (to.x - b.cx()), (float) (to.y - b.cy()), (float) (to.z - b.cz())).rotate(inv);
        AABB box = new AABB(-b.hx(), -b.hy(), -b.hz(), b.hx(), b.hy(), b.hz());
        Optional<Vec3> hit = box.clip(new Vec3(localFrom.x, localFrom.y, localFrom.z), new Vec3(localTo.x, localTo.y, localTo.z));
        // The squared distance runs from the local ray start to the clip point; a miss maps to
        // Double.MAX_VALUE, which onUse treats as no leg.
        return hit.map(v -> v.distanceToSqr(localFrom.x, localFrom.y, localFrom.z)).orElse(Double.MAX_VALUE);
    }

    private static DyeColor dyeOf(ItemStack stack) {
        return stack.getItem() instanceof DyeItem d ? d.getDyeColor() : null;
    }

    private static boolean isSandpaper(ItemStack stack) {
        return AllItems.SAND_PAPER.isIn(stack) || AllItems.RED_SAND_PAPER.isIn(stack);
    }
}
