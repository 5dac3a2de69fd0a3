/*
 * Draws the stabiliser each frame in three layers: the Y-axis shaft stubs through the shared stub
 * renderer, a needle model lifted by the block entity's interpolated charge gauge, and a
 * full-bright icon quad on each horizontal face. The icons appear only while the block entity
 * reports an active warning and the local player wears goggles within 20 blocks. The needle reads
 * the static fields of StabilizerGaugeTuning every frame, so edits to those values show on the
 * next frame. Off-screen rendering and inflated bounds keep the protruding icons from being culled
 * with the block.
 */
package com.syneza.create_riftborne.content.rift_engine.stabilizer;

import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the stabiliser: the shaft stubs, the gauge needle whose height follows the charge, and a warning icon on
 * the four side faces while the warning is active, shown only to a player wearing goggles.
 */
public class RiftEngineStabilizerRenderer
        implements BlockEntityRenderer<RiftEngineStabilizerBlockEntity> {

    private static final ResourceLocation WARNING_ICON = ResourceLocation.fromNamespaceAndPath("create_riftborne","textures/entity/rift_engine_stabilizer_warning.png");

    /** Half-size of the on-face icon (a 0.5-block square). */
    private static final float ICON_HALF = 0.25f;
    /**
     * With the block centre at 0.5, this puts the icon 0.01 beyond the casing: 0.5 + 0.51 = 1.01
     * on the positive side and -0.01 on the negative side.
     */
    private static final float FACE_OFFSET = 0.51f; // off the casing face, no clipping

    /** Distance in blocks past which the warning icon is not drawn. */
    private static final double RANGE = 20.0;

    /**
     * Keeps no state from the context; all drawing uses cached buffers and the buffers passed to
     * render.
     */
    public RiftEngineStabilizerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(RiftEngineStabilizerBlockEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Nothing is drawn for a block entity that has already been removed from its level.
        if (be.isRemoved()) return;

        // The shaft stubs.
        ShaftStubRenderer.renderStubs(be, Direction.Axis.Y, pose, buffers);

        // The gauge needle, its height tracking the charge.
        renderMarker(be, partialTick, pose, buffers, packedLight);

        // The on-face warning icon, only for a wearer of goggles while the warning is active (never in Ponder).
        Level level = be.getLevel();
        if (level != null && !(level instanceof PonderLevel) && be.isWarningActive()) {
            Player player = Minecraft.getInstance().player;
            if (player != null && GogglesItem.isWearingGoggles(player)) {
                // Skip when the player is more than 20 blocks away.
                BlockPos pos = be.getBlockPos();
                // 400 is 20 squared, so comparing the squared distance from the block centre
                // avoids a square root.
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 400) {
                    // No culling means the quad shows whichever way its corners wind, and the
                    // cutout type drops the transparent texels.
                    VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(WARNING_ICON));
                    PoseStack.Pose last = pose.last();
                    // Fixed full brightness keeps the icon readable regardless of the light around
                    // the block.
                    int light = LightTexture.FULL_BRIGHT;
                    for (Direction dir : Direction.Plane.HORIZONTAL) {
                        float nx = dir.getStepX(), nz = dir.getStepZ();
                        // For NORTH the normal (0, -1) gives a right vector of (-1, 0), which is
                        // the viewer's right when looking at that face from outside, so the
                        // texture is not mirrored.
                        float rx = nz, rz = -nx; // quad right-vector (tangent), perpendicular to the face normal
                        // For NORTH the centre is (0.5, 0.5, -0.01), just outside the face at z =
                        // 0.
                        float cx = 0.5f + nx * FACE_OFFSET, cz = 0.5f + nz * FACE_OFFSET, cy = 0.5f;

                        // Four corners of the icon quad, mapped to the full 0-1 texture.
                        iconVertex(vc, last, cx - rx * ICON_HALF, cy + ICON_HALF, cz - rz * ICON_HALF, 0f, 0f, nx, nz, light);
                        // Corners run top-left, top-right, bottom-right, bottom-left, with v = 0
                        // at the top, so the texture stands upright on every face.
                        iconVertex(vc, last, cx + rx * ICON_HALF, cy + ICON_HALF, cz + rz * ICON_HALF, 1f, 0f, nx, nz, light);
                        iconVertex(vc, last, cx + rx * ICON_HALF, cy - ICON_HALF, cz + rz * ICON_HALF, 1f, 1f, nx, nz, light);
                        iconVertex(vc, last, cx - rx * ICON_HALF, cy - ICON_HALF, cz - rz * ICON_HALF, 0f, 1f, nx, nz, light);
                    }
                }
            }
        }
    }

    /** 16ths to block units. */
    private static float px(double v) { return (float) (v / 16.0); }

    /** The gauge needle; only its Y moves with charge. */
    private static void renderMarker(RiftEngineStabilizerBlockEntity be, float partialTick,
                                      PoseStack pose, MultiBufferSource buffers, int packedLight) {
        BlockState state = be.getBlockState();
        // A state without FACING falls back to NORTH, which is the model's unrotated orientation.
        Direction facing = state.getOptionalValue(RiftEngineStabilizerBlock.FACING).orElse(Direction.NORTH);
        // The gauge is clamped to 0..1, so the needle never leaves its track whatever the block
        // entity returns.
        float value = Mth.clamp(be.getChargeGauge(partialTick), 0f, 1f);
        // With the defaults, an empty gauge gives -0.75 px = -0.046875 blocks and a full one gives
        // 7.75 px = 0.484375 blocks.
        float dy = px(StabilizerGaugeTuning.restY + StabilizerGaugeTuning.travelY * value);
        SuperByteBuffer marker = CachedBuffers.partial(RiftbornePartialModels.STABILIZER_NEEDLE, state);
        // Rotate about the block centre to match the facing.
        marker.translate(0.5f, 0.5f, 0.5f);
        applyFacing(marker, facing);
        marker.translate(-0.5f, -0.5f, -0.5f);
        // The lift is along Y and the rotation is about Y, so the two commute and the lift's place
        // in the chain does not change the result.
        marker.translate(0, dy, 0);
        // Unlike the icon, the needle uses the world light passed in, so it darkens with its
        // surroundings.
        marker.light(packedLight).renderInto(pose, buffers.getBuffer(RenderType.cutout()));
    }

    /** Rotate about the vertical axis to match the block's facing. */
    private static void applyFacing(SuperByteBuffer b, Direction facing) {
        switch (facing) {
            // Rotating the north vector (0, 0, -1) by -90 degrees about +Y gives (1, 0, 0), which
            // is east; each further -90 step moves on to the next side.
            case EAST -> b.rotate((float) Math.toRadians(-90), Axis.YP);
            case SOUTH -> b.rotate((float) Math.toRadians(-180), Axis.YP);
            case WEST -> b.rotate((float) Math.toRadians(-270), Axis.YP);
            default -> { /* NORTH: model default */ }
        }
    }

    /**
     * Opaque white vertex colour leaves the texture colours unchanged, and the normal always has Y
     * = 0 because every icon face is vertical.
     */
    private static void iconVertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                                    float u, float v, float nx, float nz, int light) {
        vc.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, 0f, nz);
    }

    @Override
    public boolean shouldRenderOffScreen(RiftEngineStabilizerBlockEntity be) { return true; }

    @Override
    public AABB getRenderBoundingBox(RiftEngineStabilizerBlockEntity be) {
        // Inflating by 0.6 makes the box span -0.6 to 1.6 on each axis, which encloses the icons
        // at -0.01 and 1.01.
        return new AABB(be.getBlockPos()).inflate(0.6);
    }
}
