/*
 * Called with a pose and a line consumer from a render pass. It draws nothing when there is no
 * local player, the player is not holding the arrow, or there is no target.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.StickLook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a small white marker cube at the stick-look target while the local
 * player holds the arrow: a fixed-size cube (±0.12) centred on the pick point,
 * translated into camera space via {@code pose}.
 */
public final class StickLookMarker {

    private StickLookMarker() {}

    /**
     * ox, oy and oz are the origin the pose is relative to, and subtracting them places the cube
     * at the target.
     */
    public static void render(PoseStack pose, VertexConsumer vc, double ox, double oy, double oz) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !StickLook.holdingArrow(player)) return;

        Vec3 t = StickLook.target(player, 48.0);
        if (t == null) return;

        // Pushing and popping around the translation leaves the caller's pose unchanged afterward.
        pose.pushPose();
        pose.translate(t.x - ox, t.y - oy, t.z - oz);
        double outset = 0.12;
        // The box is built around the origin, so after the translation it is centred on the target
        // point.
        LevelRenderer.renderLineBox(pose, vc,
                new AABB(-outset, -outset, -outset, outset, outset, outset),
                1.0f, 1.0f, 1.0f, 1.0f);
        pose.popPose();
    }
}
