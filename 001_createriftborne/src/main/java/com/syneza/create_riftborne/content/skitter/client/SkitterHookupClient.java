/*
 * Every client tick, while the local player rides a Skitter, this scans the blocks around the
 * Skitter for the nearest one that Skitter.isUnloadTarget accepts within
 * SkitterTuning.hookupRange. It outlines that block's shape with a colored line box and a
 * checkered translucent fill. While HOOKUP is held, it sends a HookupSkitterPayload naming the
 * block to the server. The three static flags it sets are read by SkitterHookupHud through the
 * getters. The flags and both outlines are reset whenever the player is not riding, the level is
 * missing, or no target is in range. register must run on the key-mapping event for HOOKUP to be
 * bound.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.network.HookupSkitterPayload;
import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllSpecialTextures;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SkitterHookupClient {

    /** Hold while near a highlighted target to dump the Skitter inventory into it. Bound to G by default. */
    public static final KeyMapping HOOKUP = new KeyMapping(
            "key.create_riftborne.skitter_hookup", InputConstants.Type.KEYSYM,
            InputConstants.KEY_G, "key.categories.create_riftborne");

    /**
     * Keys under which Outliner tracks the two boxes; calling chaseAABB each tick with the same
     * key updates one outline instead of adding new ones, and clearOutlines removes them by the
     * same keys.
     */
    private static final Object OUTLINE_LINE = "create_riftborne:skitter_hookup_line";
    private static final Object OUTLINE_FILL = "create_riftborne:skitter_hookup_fill";

    /** True while a highlighted target is in reach (drives the icon). */
    private static boolean highlighted = false;
    /** True while the unload key is actually held (icon animates + sends). */
    private static boolean unloading = false;
    /** True when the Skitter inventory is empty (icon fades). */
    private static boolean empty = false;

    private SkitterHookupClient() {}

    public static boolean isHighlighted() { return highlighted; }
    public static boolean isUnloading() { return unloading; }
    public static boolean isEmpty() { return empty; }

    private static void clearOutlines() {
        Outliner.getInstance().remove(OUTLINE_LINE);
        Outliner.getInstance().remove(OUTLINE_FILL);
    }

    /**
     * Drops all HUD flags together with the outlines, so the prompt disappears on the same tick
     * the target is lost.
     */
    private static void clear() {
        highlighted = false;
        unloading = false;
        empty = false;
        clearOutlines();
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(HOOKUP);
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || !(player.getVehicle() instanceof Skitter skitter)) {
            clear();
            return;
        }

        // Range is measured from the Skitter's position, not from the player's eye.
        BlockPos target = nearestUnloadTarget(mc.level, skitter.position(), SkitterTuning.hookupRange);
        if (target == null) {
            clear();
            return;
        }

        highlighted = true;
        unloading = HOOKUP.isDown();
        // The empty flag is only refreshed while a target exists; in every other case clear forces
        // it false.
        empty = skitter.isInventoryEmpty();
        // The box follows the block's own shape bounds, moved from block-local to world
        // coordinates; a bottom slab at (10,64,3) gives (10,64,3)-(11,64.5,4).
        AABB box = mc.level.getBlockState(target).getShape(mc.level, target).bounds()
                .move(target.getX(), target.getY(), target.getZ());
        // Tuning values are doubles, and ch turns each into a 0-255 channel; the line box is drawn
        // fully opaque.
        int r = ch(SkitterTuning.hookupR), g = ch(SkitterTuning.hookupG), b = ch(SkitterTuning.hookupB);
        Outliner.getInstance().chaseAABB(OUTLINE_LINE, box)
                .colored(new Color(r, g, b, 255)).lineWidth(1 / 16f);
        // Zero line width with the tuned alpha leaves only the translucent checkered faces for the
        // fill.
        Outliner.getInstance().chaseAABB(OUTLINE_FILL, box)
                .colored(new Color(r, g, b, ch(SkitterTuning.hookupA))).lineWidth(0f)
                .withFaceTexture(AllSpecialTextures.HIGHLIGHT_CHECKERED);

        // Sent every tick while the key is held.
        if (HOOKUP.isDown()) {
            // Nothing throttles this: holding the key for one second at 20 ticks per second sends
            // 20 payloads, each with the current target.
            PacketDistributor.sendToServer(new HookupSkitterPayload(target));
        }
    }

    /**
     * Rounds, then clamps; 300.4 gives 255, -3 gives 0, and 127.5 gives 128.
     */
    private static int ch(double v) { return Mth.clamp((int) Math.round(v), 0, 255); }

    /**
     * Nearest block accepted by {@link Skitter#isUnloadTarget} within {@code range}. Null if none.
     */
    private static BlockPos nearestUnloadTarget(Level level, Vec3 from, double range) {
        // Scans a cube of side 2r+1 around the block holding from; range 3.2 gives r=4, so 729
        // block states are checked per tick. Only blocks whose center is strictly inside range
        // count, so the cube's corners fall out through bestSq. Ties keep the first block found in
        // dx, dy, dz order.
        int r = Mth.ceil(range);
        BlockPos center = BlockPos.containing(from);
        double bestSq = range * range;
        BlockPos best = null;
        // One mutable position is reused for the whole scan, so the winner must be copied with
        // immutable() before p moves on.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    p.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (!Skitter.isUnloadTarget(level.getBlockState(p))) continue;
                    double d = from.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
                    if (d < bestSq) { bestSq = d; best = p.immutable(); }
                }
        return best;
    }
}
