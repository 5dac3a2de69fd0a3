/*
 * Client-side debug action that finds the shimmering field nearest the local player and fires a
 * synthetic hit at it. The player's eye is mapped into each field's block frame to pick the
 * closest zone centre. A ray is then cast from a point outside that zone straight at its centre.
 * The entry point and face are sent to the server in a FieldImpactTestPayload.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.network.FieldImpactTestPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Test trigger: picks the shimmering field nearest the player's eye, raycasts its zone from
 * outside toward the centre and sends the hit to the server as a test impact.
 */
public final class FieldImpactTest {

    private FieldImpactTest() {}

    public static void trigger() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        Vec3 eye = mc.player.getEyePosition();
        // Take the shimmering field nearest the eye.
        BlockPos field = null;
        AABB zone = null;
        Vec3 localEye = null;
        // Squared distances are enough for picking the smallest, so no square root is taken.
        double nearest = Double.MAX_VALUE;
        for (var entry : ClientFieldShimmers.active().entrySet()) {
            // Measure in the field's own block frame, so fields aboard a ship compare correctly.
            AABB local = entry.getValue().zone().move(entry.getKey());
            Vec3 inBlocks = ShipPhysics.worldToBlockFrame(mc.level, entry.getKey(), eye);
            double d = local.getCenter().distanceToSqr(inBlocks);
            if (d < nearest) {
                nearest = d;
                field = entry.getKey();
                zone = local;
                localEye = inBlocks;
            }
        }
        if (field == null) return;
        // Cast straight at the zone centre from a point well outside it, on the eye's side.
        Vec3 centre = zone.getCenter();
        // The start lies on the centre-to-eye line, at 4 times the zone's mean side length plus
        // one block. For a 2×2×2 zone that is 9 blocks out, which is always outside the box, so
        // the segment enters through the face turned toward the player.
        Vec3 origin = centre.add(localEye.subtract(centre).normalize().scale(zone.getSize() * 4.0 + 1.0));
        // clip returns the first face the segment enters together with its direction, or null on a
        // miss. The location it reports is in the field's block frame, not in world space.
        BlockHitResult hit = AABB.clip(List.of(zone), origin, centre, BlockPos.ZERO);
        if (hit != null) {
            PacketDistributor.sendToServer(new FieldImpactTestPayload(field, hit.getLocation(), hit.getDirection()));
        }
    }
}
