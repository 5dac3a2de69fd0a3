/*
 * Held-item checks and the look target shared by the skitter guide goal and the dev tuners. The
 * "stick" is the dev debug tuner and the shader tuner is its shader-side twin; both exist only when
 * dev tools are on, so the checks read false otherwise. The "arrow" is a plain vanilla arrow, the
 * item a player holds to lead a skitter. target casts a ray from the player's eyes along the look
 * direction and returns the block hit point, or null when nothing solid is within reach. It runs
 * the same on client and server.
 */
package com.syneza.create_riftborne.content.skitter;

import com.syneza.create_riftborne.index.RiftborneItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

public final class StickLook {

    private StickLook() {
    }

    public static boolean holdingStick(Player player) {
        return holding(player, RiftborneItems.DEBUG_TUNER);
    }

    public static boolean holdingShaderTuner(Player player) {
        return holding(player, RiftborneItems.SHADER_TUNER);
    }

    public static boolean holdingArrow(Player player) {
        return player.getMainHandItem().is(Items.ARROW);
    }

    /** The block point the player looks at within {@code maxDistance}, or null. */
    public static Vec3 target(Player player, double maxDistance) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(maxDistance));
        BlockHitResult hit = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
    }

    /** Main hand only; a null holder means the dev tool is not registered in this run. */
    private static boolean holding(Player player, DeferredItem<Item> tool) {
        return tool != null && player.getMainHandItem().is(tool.get());
    }
}
