/*
 * Lets a player holding the shader tuner trigger the jump visuals without a real jump. Key presses
 * in onClientTick start a timer. Each later tick divides elapsed seconds by the preview time and
 * feeds that progress to JumpTearHandler or RiftWarpEffectHandler, then sends a final fired call
 * once progress reaches 1. startOutside fixes the ship position, destination and radius when the
 * outside preview begins. register must be called during key registration for the keys to exist.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.client.shader.ShaderTuning;
import com.syneza.create_riftborne.content.skitter.StickLook;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.joml.Vector3f;

/**
 * Client-side jump-effect preview, driven through the same handlers a real jump uses. Two keys:
 *
 * <ul>
 *   <li>{@link #PREVIEW_OUTSIDE} — the tear effect around a stand-in ship in front of the camera.
 *   <li>{@link #PREVIEW_RIDING} — the rift-warp effect as seen while riding.
 * </ul>
 *
 * Both run for {@link ShaderTuning#jumpPreviewTime} seconds (at least 0.5) and then fire.
 */
public final class JumpPreview {

    /** Previews the tear around a stand-in ship in front of the camera. */
    public static final KeyMapping PREVIEW_OUTSIDE = new KeyMapping(
            "key.create_riftborne.preview_jump_outside",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_J,
            "key.categories.create_riftborne");

    /** Previews the warp effect as a rider sees it. */
    public static final KeyMapping PREVIEW_RIDING = new KeyMapping(
            "key.create_riftborne.preview_jump_riding",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            "key.categories.create_riftborne");

    /** When the outside preview began ({@code 0} = idle). */
    private static long outsideStart = 0L;

    /**
     * Ship centre for the outside preview, computed once in startOutside and reused on every tick
     * of that run, like dest below.
     */
    private static Vec3 ship = Vec3.ZERO;
    private static Vec3 dest = Vec3.ZERO;
    /**
     * Radius passed for both the ship and the destination; always at least 1 once a preview has
     * started.
     */
    private static float radius = 6.0f;

    /** When the riding preview began ({@code 0} = idle). */
    private static long ridingStart = 0L;

    private JumpPreview() {}

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(PREVIEW_OUTSIDE);
        event.register(PREVIEW_RIDING);
    }

    /**
     * Keys are honoured only while holding the shader tuner; presses are consumed either way.
     * Running previews advance each tick and fire once their time is up.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        boolean holding = mc.player != null && StickLook.holdingShaderTuner(mc.player);
        // Draining every queued click even when the tuner isn't held stops presses from piling up
        // and firing later. Pressing again during a run restarts it from zero.
        while (PREVIEW_OUTSIDE.consumeClick()) {
            if (holding) startOutside(mc);
        }
        while (PREVIEW_RIDING.consumeClick()) {
            if (holding) ridingStart = System.nanoTime();
        }
        if (mc.level == null) {
            // Leaving the world cancels both previews, so neither resumes with old timestamps in
            // the next world.
            outsideStart = ridingStart = 0L;
            return;
        }

        // Example: with jumpPreviewTime 2.0, one second in gives progress 0.5, and the riding
        // preview then sends 0.25.
        double charge = Math.max(ShaderTuning.jumpPreviewTime, 0.5);
        if (outsideStart != 0L) {
            float p = (float) (seconds(outsideStart) / charge);
            // The fired call is sent once with progress capped at 1, and then the run ends; the
            // last two arguments are passed as zero values.
            boolean fired = p >= 1.0f;
            JumpTearHandler.onTear(
                    Math.min(p, 1.0f),
                    ship.x,
                    ship.y,
                    ship.z,
                    radius,
                    dest.x,
                    dest.y,
                    dest.z,
                    radius,
                    fired,
                    BlockPos.ZERO,
                    Vec3.ZERO);
            if (fired) outsideStart = 0L;
        }
        if (ridingStart != 0L) {
            float p = (float) (seconds(ridingStart) / charge);
            if (p < 1.0f) {
                // Ease the warp in quadratically over the preview.
                RiftWarpEffectHandler.onWarp(p * p, false);
            } else {
                // Full strength with the fired flag is sent exactly once before the preview
                // resets.
                RiftWarpEffectHandler.onWarp(1.0f, true);
                ridingStart = 0L;
            }
        }
    }

    private static void startOutside(Minecraft mc) {
        Camera cam = mc.gameRenderer.getMainCamera();
        Vec3 eye = cam.getPosition();
        Vector3f lv = cam.getLookVector();
        Vec3 look = new Vec3(lv.x(), lv.y(), lv.z());
        // The radius is set before the ray cast because the hit placement uses it: with radius 6
        // the ship sits 3 blocks past the hit point.
        radius = (float) Math.max(ShaderTuning.jumpPreviewRadius, 1.0);
        // Fluids are ignored, so the ray passes through water and lava to the next block outline.
        BlockHitResult hit = mc.level.clip(new ClipContext(
                eye, eye.add(look.scale(160.0)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
        if (hit.getType() == HitResult.Type.MISS) {
            // Nothing within 160 blocks: place the stand-in ship 40 blocks ahead.
            ship = eye.add(look.scale(40.0));
        } else {
            // Half a radius beyond the block that was hit.
            ship = hit.getLocation().add(look.scale(radius * 0.5));
        }
        // Destination a configurable distance to the camera's right of the ship, kept horizontal.
        Vector3f left = cam.getLeftVector();
        // Negating the left vector gives the camera's right; dropping its y before normalizing
        // keeps the offset horizontal.
        dest = ship.add(new Vec3(-left.x(), 0.0, -left.z())
                .normalize()
                .scale(ShaderTuning.jumpPreviewOffset));
        outsideStart = System.nanoTime();
    }

    /** Seconds elapsed since a {@link System#nanoTime()} timestamp. */
    private static double seconds(long since) {
        return (System.nanoTime() - since) / 1.0e9;
    }
}
