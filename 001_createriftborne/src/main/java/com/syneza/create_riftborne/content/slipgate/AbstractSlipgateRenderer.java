/*
 * Draws a slipgate block entity each frame. The subclass draws its payload first, then link
 * frequency slots, a downward shaft stub, the gauges and the strip light are drawn in that order.
 * Gauges appear on sources only: two needles, for fuel and for charge, are turned to the block's
 * facing and raised by their reading. The strip light is a set of hand-built quads sampled from an
 * animated sheet in the block atlas. The role picks the frame set and RPM sets the animation pace.
 * It is drawn full bright on two or four sides, as chosen in the constructor.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.redstone.link.LinkRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared slipgate rendering: the variant's payload, link frequency slots,
 * the shaft stub, the source's fuel/charge gauges and the animated strip
 * light.
 */
public abstract class AbstractSlipgateRenderer<T extends AbstractSlipgateBlockEntity> extends SafeBlockEntityRenderer<T> {

    /** X offset of the second (charge) gauge from the first. */
    private static final float RIGHT_GAUGE_DX = 0.375f;
    /** Needle rise at a full reading. */
    private static final float NEEDLE_TRAVEL = 0.125f;

    /** Animation sheet of the strip light. */
    private static final ResourceLocation BAR_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "block/item_slipgate_bar");
    /** Animation frames per role. */
    private static final int BAR_FRAMES = 5;
    /** Rows on the strip sheet. */
    private static final float BAR_SHEET_ROWS = 16f;
    /** Horizontal extent of the strip, also used as its U range. */
    private static final float BAR_FROM = 3f / 16f, BAR_TO = 13f / 16f;
    private static final float STRIP_MIN = 1f / 16f, STRIP_MAX = 15f / 16f;
    private static final float BAR_LIFT = 0.0075f;
    /** Animation speed (frames per tick) at the minimum RPM and at 256 RPM. */
    private static final float BAR_SPEED_SLOW = 0.4f;
    /**
     * BAR_SPEED_FAST is reached at 256 RPM and above, because the interpolation factor is clamped.
     */
    private static final float BAR_SPEED_FAST = 0.75f;

    /**
     * The same partial model is drawn for both gauges, with only the offset and reading differing.
     */
    private final PartialModel needle;
    private final float barBottom;
    private final boolean allSides;

    /**
     * @param barBottom Y of the strip light's bottom edge, in block units.
     * @param allSides  true to draw the strip on all four sides; otherwise
     *                  only front and back, turned to the block's facing.
     */
    protected AbstractSlipgateRenderer(PartialModel needle, float barBottom, boolean allSides) {
        this.needle = needle;
        this.barBottom = barBottom;
        this.allSides = allSides;
    }

    /** Payload cradle — the variant's interior content. */
    protected abstract void renderPayload(T be, float partialTicks, PoseStack ms,
                                          MultiBufferSource buffer, int light, int overlay);

    @Override
    protected void renderSafe(T be, float partialTicks, PoseStack ms,
                              MultiBufferSource buffer, int light, int overlay) {
        // The payload is drawn first so the variant's interior sits under the shared overlays.
        renderPayload(be, partialTicks, ms, buffer, light, overlay);

        // Redstone link frequency slots.
        LinkRenderer.renderOnBlockEntity(be, partialTicks, ms, buffer, light, overlay);

        // The stub points down on the Y axis, matching the block's single shaft face.
        ShaftStubRenderer.renderStub(be, Direction.Axis.Y, Direction.DOWN, ms, buffer);
        renderGauges(be, partialTicks, ms, buffer, light);
        renderStripLight(be, ms, buffer);
    }

    private void renderGauges(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light) {
        // Gauges are shown on the source only.
        if (be.isReceiverRole()) return;

        BlockState state = be.getBlockState();
        // The angle is negative modelYRot in radians. A block facing SOUTH has modelYRot 180,
        // which gives -π.
        float turn = (float) Math.toRadians(-AbstractSlipgateBlock.modelYRot(state));
        VertexConsumer vc = buffer.getBuffer(RenderType.cutout());
        // The fuel needle sits at the model origin and the charge needle 0.375 along X. The X
        // offset is chained after the rotation, so it is applied in the needle's own frame and
        // turns with the facing.
        drawNeedle(state, ms, vc, light, turn, 0f, be.getFuelGauge(partialTicks));
        drawNeedle(state, ms, vc, light, turn, RIGHT_GAUGE_DX, be.getChargeGauge(partialTicks));
    }

    // Turns the needle to the block's facing, then raises it by its reading.
    private void drawNeedle(BlockState state, PoseStack ms, VertexConsumer vc, int light,
        float turn, float dx, float value) {
        SuperByteBuffer model = CachedBuffers.partial(needle, state);
        model.translate(0.5f, 0.5f, 0.5f).rotate(turn, Axis.YP).translate(-0.5f, -0.5f, -0.5f);
        // The reading is clamped to 0–1, so the needle rises at most 0.125. A reading of 0.5
        // raises it by 0.0625.
        model.translate(dx, Mth.clamp(value, 0f, 1f) * NEEDLE_TRAVEL, 0f);
        model.light(light).renderInto(ms, vc);
    }

    /**
     * Animated, full-bright strip light, drawn once the slipgate turns at
     * least at the configured minimum speed. Source and receiver use
     * separate frame sets of the same sheet; the animation speeds up with
     * RPM.
     */
    private void renderStripLight(T be, PoseStack ms, MultiBufferSource buffer) {
        float minRpm = RiftborneConfig.SLIPGATE_MIN_RPM.get();
        float rpm = Math.abs(be.getSpeed());
        // Render time needs a level. Below the minimum RPM the strip stays dark, just as the
        // block's motes stop.
        if (be.getLevel() == null || rpm < minRpm) return;

        // The speed factor is clamped to 0–1, and the divisor is kept at least 1. Example with a
        // minimum of 32: at 144 RPM the factor is (144-32)/224 = 0.5, which gives 0.575 frames per
        // tick. If the minimum is 256 or more, any allowed RPM maps straight to the fast speed.
        float speed =
            Mth.lerp(Mth.clamp((rpm - minRpm) / Math.max(1f, 256f - minRpm), 0f, 1f),
                BAR_SPEED_SLOW, BAR_SPEED_FAST);
        // Source cycles rows 0-4, receiver rows 5-9.
        int frame = Math.floorMod(Mth.floor(AnimationTickHolder.getRenderTime(be.getLevel()) * speed), BAR_FRAMES);
        // floorMod keeps the frame in 0–4 even for negative products. At render time 100 and speed
        // 0.4, floor(40) mod 5 = 0. A receiver adds 5, so it reads row 5.
        int sheetRow = (be.isReceiverRole() ? BAR_FRAMES : 0) + frame;

        TextureAtlasSprite sprite = Minecraft.getInstance()
            .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(BAR_TEXTURE);
        // The sheet has 16 rows and each frame uses one row. Row 6 spans 6/16 to 7/16 of the
        // sprite's height.
        float vTop = sprite.getV(sheetRow / BAR_SHEET_ROWS);
        float vBottom = sprite.getV((sheetRow + 1) / BAR_SHEET_ROWS);
        VertexConsumer vc = buffer.getBuffer(RenderType.cutout());
        // Full block and sky light, so the strip ignores world lighting.
        int LIGHT = LightTexture.FULL_BRIGHT;

        // The strip is one pixel (1/16) tall, starting at the height the subclass gave.
        float yBottom = barBottom, yTop = barBottom + 1f / 16f;
        ms.pushPose();
        // In two-sided mode the strip is turned about the block centre by the same angle as the
        // gauges, so the north and south quads become front and back. In four-sided mode no turn
        // is needed.
        if (!allSides) {
            // Turn the front/back strips to the block's facing.
            ms.translate(0.5, 0.5, 0.5);
            ms.mulPose(Axis.YP.rotationDegrees(-AbstractSlipgateBlock.modelYRot(be.getBlockState())));
            ms.translate(-0.5, -0.5, -0.5);
        }
        PoseStack.Pose pose = ms.last();
        // Each strip face sits 0.055 in from the block's edge along its own axis.
        float NORTH = 0.055f, SOUTH = 0.945f;
        // The U range uses the same fractions as the strip's horizontal extent, so the texture
        // keeps the same horizontal proportions as the geometry.
        float uL = sprite.getU(BAR_FROM), uR = sprite.getU(BAR_TO);

        // North face.
        slipgateStripVertex(vc, pose, BAR_TO, yTop, NORTH, uR, vTop, 0, 0, -1, LIGHT);
        slipgateStripVertex(vc, pose, BAR_TO, yBottom, NORTH, uR, vBottom, 0, 0, -1, LIGHT);
        // Corners run top, bottom, bottom, top. Seen from outside, this keeps each quad's front
        // along the normal given, which here is -Z.
        slipgateStripVertex(vc, pose, BAR_FROM, yBottom, NORTH, uL, vBottom, 0, 0, -1, LIGHT);
        slipgateStripVertex(vc, pose, BAR_FROM, yTop, NORTH, uL, vTop, 0, 0, -1, LIGHT);
        // South face.
        slipgateStripVertex(vc, pose, BAR_FROM, yTop, SOUTH, uL, vTop, 0, 0, 1, LIGHT);
        slipgateStripVertex(vc, pose, BAR_FROM, yBottom, SOUTH, uL, vBottom, 0, 0, 1, LIGHT);
        slipgateStripVertex(vc, pose, BAR_TO, yBottom, SOUTH, uR, vBottom, 0, 0, 1, LIGHT);
        slipgateStripVertex(vc, pose, BAR_TO, yTop, SOUTH, uR, vTop, 0, 0, 1, LIGHT);
        if (allSides) {
            float WEST = 0.055f, EAST = 0.945f;
            // West face.
            slipgateStripVertex(vc, pose, WEST, yTop, BAR_FROM, uL, vTop, -1, 0, 0, LIGHT);
            slipgateStripVertex(vc, pose, WEST, yBottom, BAR_FROM, uL, vBottom, -1, 0, 0, LIGHT);
            slipgateStripVertex(vc, pose, WEST, yBottom, BAR_TO, uR, vBottom, -1, 0, 0, LIGHT);
            slipgateStripVertex(vc, pose, WEST, yTop, BAR_TO, uR, vTop, -1, 0, 0, LIGHT);
            // East face.
            slipgateStripVertex(vc, pose, EAST, yTop, BAR_TO, uR, vTop, 1, 0, 0, LIGHT);
            slipgateStripVertex(vc, pose, EAST, yBottom, BAR_TO, uR, vBottom, 1, 0, 0, LIGHT);
            slipgateStripVertex(vc, pose, EAST, yBottom, BAR_FROM, uL, vBottom, 1, 0, 0, LIGHT);
            slipgateStripVertex(vc, pose, EAST, yTop, BAR_FROM, uL, vTop, 1, 0, 0, LIGHT);
        }
        // The pop pairs with the push above, so the facing turn does not reach later rendering.
        ms.popPose();
    }

    private static void slipgateStripVertex(VertexConsumer vc, PoseStack.Pose pose,
            float x, float y, float z, float u, float v, float nx, float ny, float nz, int light) {
        // Vertices are plain white and opaque. The normal goes through the pose so lighting
        // follows any turn applied above.
        vc.addVertex(pose, x, y, z)
            .setColor(255, 255, 255, 255)
            .setUv(u, v)
            .setLight(light)
            .setNormal(pose, nx, ny, nz);
    }

}
