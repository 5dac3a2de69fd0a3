/*
 * Draws the winch drum on the client, after the shaft stub, as an n-sided prism built from the
 * live drum settings in TetherWinchTuning. The prism is rotated so its axis follows the block's
 * FACING, and its texture scrolls by the block entity's interpolated wind value. Pixel settings
 * are divided by 16 to get block units. render pushes one pose, writes four vertices per face and
 * pops the pose.
 */
package com.syneza.create_riftborne.content.tether_winch;

import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class TetherWinchRenderer implements BlockEntityRenderer<TetherWinchBlockEntity> {

    private static final ResourceLocation DRUM_TEX = ResourceLocation.fromNamespaceAndPath(
        "create_riftborne", "textures/entity/tether_winch_drum.png");
    /**
     * Pixels per block, and also one texture unit around the drum.
     */
    private static final float LOOP_PX = 16f;
    /** Extra distance of the drum faces beyond the drum radius. */
    private static final float PROUD = 1f / 160f;

    public TetherWinchRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(TetherWinchBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Direction facing = be.getBlockState().getValue(DirectionalKineticBlock.FACING);

        // Shaft stub first, then the drum.
        ShaftStubRenderer.renderStub(be, facing.getAxis(), facing.getOpposite(), pose, buffers);
        // Interpolates the wind between ticks: a wind of 2.0 with a step of 0.3 at partialTick 0.5
        // gives 2.15.
        double wind = be.clientDrumWind + be.clientDrumWindStep * partialTick;

        // Held to at least 3 so that step and cos(PI / sides) stay finite whatever the tuning
        // value is.
        int sides = (int) Math.max(3, TetherWinchTuning.drumSides);
        float radius = (float) (TetherWinchTuning.drumRadiusPx / LOOP_PX);
        // drumWidthPx is the full width, so dividing by 32 gives the half width in blocks: 7 px
        // gives 0.21875.
        float halfWidth = (float) (TetherWinchTuning.drumWidthPx / (LOOP_PX * 2));
        float centerOff = (float) (TetherWinchTuning.drumCenterPx / LOOP_PX);

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(DRUM_TEX));
        pose.pushPose();
        pose.translate(0.5f, 0.5f, 0.5f);
        // Turns local +Y onto the facing direction about the block centre; UP needs no rotation.
        switch (facing) {
            case DOWN -> pose.mulPose(Axis.XP.rotationDegrees(180));
            case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(-90));
            case SOUTH -> pose.mulPose(Axis.XP.rotationDegrees(90));
            case EAST -> pose.mulPose(Axis.ZP.rotationDegrees(-90));
            case WEST -> pose.mulPose(Axis.ZP.rotationDegrees(90));
            default -> {}
        }

        // Applied after the rotation so the offset runs along the shaft axis; the default of -1.5
        // px is -0.09375 block.
        pose.translate(0, centerOff, 0);
        PoseStack.Pose last = pose.last();
        // Angle per face; with 4 sides it is PI/2, and r below becomes (0.375 + 0.00625) /
        // cos(PI/4), about 0.539 block.
        float step = (float) (Math.PI * 2 / sides);
        // Scale to the circumradius so the face planes (apothem) sit at radius + PROUD
        // for any side count.
        float r = (radius + PROUD) / (float) Math.cos(Math.PI / sides);
        // Width of one face in pixels; the texture's v runs around the drum, one unit per 16 px.
        float faceLenPx = 2f * (float) TetherWinchTuning.drumRadiusPx * (float) Math.tan(Math.PI / sides);
        // Texture units per face: with 4 sides and a 6 px radius a face is 12 * tan(45°) = 12 px,
        // which gives 0.75.
        float perFace = faceLenPx / LOOP_PX;
        // Each face is a quad from corner a0 to corner a1, spanning y from -halfWidth to
        // +halfWidth.
        for (int k = 0; k < sides; k++) {
            // Corners sit at half-step offsets.
            float a0 = (k + 0.5f) * step;
            float a1 = (k + 1.5f) * step;
            float x0 = (float) Math.cos(a0) * r, z0 = (float) Math.sin(a0) * r;
            float x1 = (float) Math.cos(a1) * r, z1 = (float) Math.sin(a1) * r;
            // Wind scrolls the texture around the drum.
            float u0 = k * perFace + (float) wind, u1 = (k + 1) * perFace + (float) wind;
            // The first texture coordinate is 1 on the top edge and 0 on the bottom, so the
            // texture spans the drum width once.
            vertex(vc, last, x0,  halfWidth, z0, 1, u0, light, overlay);
            vertex(vc, last, x1,  halfWidth, z1, 1, u1, light, overlay);
            vertex(vc, last, x1, -halfWidth, z1, 0, u1, light, overlay);
            vertex(vc, last, x0, -halfWidth, z0, 0, u0, light, overlay);
        }
        // Restores the stack pushed above, so later renderers see it unchanged.
        pose.popPose();
    }

    /**
     * A white vertex colour leaves the texture as drawn; the normal is a fixed +Y in the posed
     * space.
     */
    private static void vertex(VertexConsumer vc, PoseStack.Pose last, float x, float y, float z,
                               float u, float v, int light, int overlay) {
        vc.addVertex(last.pose(), x, y, z)
            .setColor(1, 1, 1, 1)
            .setUv(u, v)
            .setOverlay(overlay)
            .setLight(light)
            .setNormal(0, 1, 0);
    }
}
