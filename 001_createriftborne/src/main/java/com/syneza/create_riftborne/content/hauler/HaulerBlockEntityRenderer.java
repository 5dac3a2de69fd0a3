/*
 * Draws a hauler block's visuals each frame: the drum partial model spun by the kinetic angle, up
 * to four copies of its held stack orbiting the drum at half that angle, and, when a
 * wrench-holding player is within 12 blocks, a white translucent cone or sphere showing its zone.
 * render runs these in that order and skips only the zone when the wrench or range check fails.
 * The shapes are built in block-local space around the block centre from latitude bands, and every
 * vertex goes through face with one shared colour and alpha.
 */
package com.syneza.create_riftborne.content.hauler;

import com.syneza.create_riftborne.client.render.RiftRenderTypes;
import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the hauler's spinning drum and the items orbiting it, plus, while a wrench is held
 * nearby, a faint translucent tint of its zone: a capped <b>cone</b> opening away from the
 * block's facing, or a <b>sphere</b> when the block entity is in sphere mode.
 */
public class HaulerBlockEntityRenderer implements BlockEntityRenderer<HaulerBlockEntity> {

    // face tint colour
    private static final float R = 1.0F;
    /**
     * All three channels are 1.0, so the zone tint is white and only its alpha changes.
     */
    private static final float G = 1.0F;
    private static final float B = 1.0F;
    // barely-there face tint
    private static final float FACE_ALPHA = 0.07F;
    // max player distance at which the zone is drawn
    private static final double RANGE = 12.0;
    // subdivisions around the axis
    private static final int SEGMENTS = 48;
    // latitude bands (sphere)
    private static final int SPHERE_LAT = 20;
    // latitude bands (cone cap)
    private static final int CAP_BANDS = 8;
    // cos of the cone's half-angle (60°)
    private static final double CONE_COS = 0.5;

    /**
     * The context is not used, because every part is drawn from static helpers and cached buffers.
     */
    public HaulerBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public boolean shouldRenderOffScreen(HaulerBlockEntity be) {
        return true; // cone/sphere can extend well past the block's own bounds
    }

    @Override
    public void render(HaulerBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer,
                       int light, int overlay) {
        // A removed block entity draws nothing, not even the drum or items.
        if (be.isRemoved()) return;

        // The drum turns with the kinetic speed.
        renderDrum(be, ms, buffer, light);

        // The held items orbit the barrel.
        renderOrbitingItems(be, ms, buffer, light, overlay);

        // The zone is only shown while holding a wrench.
        // The client player is needed for the wrench and distance checks; without one, only the
        // drum and items are drawn.
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        if (!AllItems.WRENCH.isIn(player.getMainHandItem())
                && !AllItems.WRENCH.isIn(player.getOffhandItem())) return;

        BlockPos pos = be.getBlockPos();
        // This compares squared distance from the block centre against RANGE squared, 144, so no
        // square root is needed.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                > RANGE * RANGE) return;

        // Full alpha here gives a final face alpha of FACE_ALPHA, 0.07.
        renderZone(be, ms.last(), buffer, be.previewRadius(), 1f);
    }

    /**
     * Draws the hauler's zone (faint face tint) with the given vertex transform at the given
     * alpha. The shape follows the block entity's current {@code isSphere}.
     */
    public static void renderZone(HaulerBlockEntity be, PoseStack.Pose pose, MultiBufferSource buffer,
                                  double radius, float alpha) {
        // The shapes are centred on the block centre in block-local coordinates, so the pose's
        // transform places them in the world.
        Vec3 center = new Vec3(0.5, 0.5, 0.5);
        if (be.isSphere()) {
            renderSphere(buffer, pose, center, radius, alpha);
        } else {
            // The cone opens opposite to FACING; for example, a block facing NORTH gets forward
            // (0, 0, 1), pointing south.
            Direction facing = be.getBlockState().getValue(HaulerBlock.FACING).getOpposite();
            Vec3 forward = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
            renderCone(buffer, pose, center, forward, radius, alpha);
        }
    }

    /* ─── spinning drum ───────────────────────────────────────────────────────────────── */

    /** Draws the drum partial model turned about the barrel's axis by the kinetic angle. */
    private static void renderDrum(HaulerBlockEntity be, PoseStack ms, MultiBufferSource buffer, int light) {
        // With no level, neither the drum nor its shaft stub is drawn.
        if (be.getLevel() == null) return;
        BlockState state = be.getBlockState();
        Direction facing = state.getValue(HaulerBlock.FACING);
        Direction.Axis axis = facing.getAxis();
        float angle = KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis);

        SuperByteBuffer drum = CachedBuffers.partial(RiftbornePartialModels.HAULER_DRUM_MODEL, state);
        // The vertex transform runs in reverse order of these calls: it moves the centre to the
        // origin, spins about Z by the angle, turns Z onto the drum axis, then moves back, so the
        // spin is about the block centre.
        drum.translate(0.5f, 0.5f, 0.5f);
        switch (axis) {
            case X -> drum.rotate((float) (Math.PI / 2), Axis.YP);
            case Y -> drum.rotate(-(float) (Math.PI / 2), Axis.XP);
            default -> {} // Z
        }
        drum.rotate(angle, Axis.ZP);
        drum.translate(-0.5f, -0.5f, -0.5f);
        // Light the drum with at least block light 13 so it doesn't go dark inside the body.
        drum.light(LightTexture.pack(Math.max(LightTexture.block(light), 13), LightTexture.sky(light)));
        drum.renderInto(ms, buffer.getBuffer(RenderType.solid()));

        // The stub is drawn after the drum, on the same facing axis.
        ShaftStubRenderer.renderStub(be, facing.getAxis(), facing, ms, buffer);
    }

    /* ─── orbiting held items ─────────────────────────────────────────────────────────── */

    /** Up to four copies of the held stack orbit the barrel at half the drum's spin. */
    private static void renderOrbitingItems(HaulerBlockEntity be, PoseStack ms,
        MultiBufferSource buffer, int light, int overlay) {
        if (be.getLevel() == null) return;
        // Only slot 0 is shown; an empty stack draws no items.
        ItemStack stack = be.getItemHandler().getStackInSlot(0);
        if (stack.isEmpty()) return;

        Direction.Axis axis = be.getBlockState().getValue(HaulerBlock.FACING).getAxis();
        int shown = Math.min(stack.getCount(), 4);
        // The kinetic angle is taken in radians and turned to degrees for the PoseStack rotations
        // below.
        float spin = (float) Math.toDegrees(
            KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis));
        float orbit = spin * 0.5f; // half the drum's speed

        int itemLight = LightTexture.pack(Math.max(LightTexture.block(light), 13),
            LightTexture.sky(light));
        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();
        // This is the packed position truncated to int; adding i gives each copy its own seed.
        int seedBase = (int) be.getBlockPos().asLong();

        for (int i = 0; i < shown; i++) {
            ms.pushPose();
            ms.translate(0.5, 0.5f, 0.5f); // barrel center
            orientToBarrel(ms, axis);
            // The copies are spread evenly around the orbit; with three shown, they sit at orbit,
            // orbit+120 and orbit+240 degrees.
            ms.mulPose(Axis.ZP.rotationDegrees(orbit + i * (360f / shown)));
            // i % 2 * 2 - 1 gives -1 for even i and +1 for odd i, so the copies alternate 0.12
            // either side along the drum axis, 0.26 out from it.
            ms.translate(0.26, 0, (i % 2 * 2 - 1) * 0.12); // orbit radius + slight axial depth
            ms.scale(0.3f, 0.3f, 0.3f);
            itemRenderer.renderStatic(stack, ItemDisplayContext.GROUND, itemLight,
                overlay, ms, buffer, be.getLevel(), seedBase + i);
            ms.popPose();
        }
    }

    /** Rotates local +Z (the orbit axis) onto the drum axis. */
    private static void orientToBarrel(PoseStack ms, Direction.Axis axis) {
        switch (axis) {
            // X and Y mirror the drum's orientation, so the items orbit the same axis the drum
            // spins on.
            case X -> ms.mulPose(Axis.YP.rotationDegrees(90)); // local +Z → +X
            case Y -> ms.mulPose(Axis.XP.rotationDegrees(-90)); // local +Z → +Y
            default -> {}                                       // Z: already aligned
        }
    }

    /* ─── cone ────────────────────────────────────────────────────────────────────────── */

    /**
     * A cone from {@code apex} along {@code axis} with a spherical cap at distance {@code radius}:
     * side faces from the apex to the rim, then the cap in latitude bands.
     */
    private static void renderCone(MultiBufferSource buffer, PoseStack.Pose pose,
                                   Vec3 apex, Vec3 axis, double radius, float alpha) {
        Vec3 a = axis.normalize();
        // The reference is world up unless the axis is nearly vertical, where the cross product
        // would vanish; then +X is used instead.
        Vec3 ref = Math.abs(a.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = a.cross(ref).normalize();
        // The vectors a, u and w form an orthonormal frame, so capPoint can place points by angle
        // off a and around it.
        Vec3 w = a.cross(u).normalize();
        // acos(0.5) is pi/3, so the rim sits 60 degrees off the axis.
        double half = Math.acos(CONE_COS);

        Vec3[] rim = new Vec3[SEGMENTS];
        for (int j = 0; j < SEGMENTS; j++) {
            rim[j] = capPoint(apex, a, u, w, radius, half, 2 * Math.PI * j / SEGMENTS);
        }

        VertexConsumer vc = buffer.getBuffer(RiftRenderTypes.CONE_FACES);
        // side: one degenerate quad (triangle) per segment
        for (int j = 0; j < SEGMENTS; j++) {
            Vec3 p0 = rim[j];
            Vec3 p1 = rim[(j + 1) % SEGMENTS];
            // Each side face is apex, rim j, rim j+1, with the last rim point repeated to fill the
            // fourth vertex.
            face(vc, pose, alpha, apex);
            face(vc, pose, alpha, p0);
            face(vc, pose, alpha, p1);
            face(vc, pose, alpha, p1);
        }
        // cap: bands from the rim in to the axis
        for (int b = 0; b < CAP_BANDS; b++) {
            // The bands run from the rim inward: with half = pi/3, band 0 spans 1.047 to 0.916
            // rad, and band 7 ends at 0, where its inner edge collapses onto the axis point.
            double th0 = half * (1.0 - (double) b / CAP_BANDS);
            double th1 = half * (1.0 - (double) (b + 1) / CAP_BANDS);
            for (int j = 0; j < SEGMENTS; j++) {
                double ph0 = 2 * Math.PI * j / SEGMENTS;
                double ph1 = 2 * Math.PI * (j + 1) / SEGMENTS;
                face(vc, pose, alpha, capPoint(apex, a, u, w, radius, th0, ph0));
                face(vc, pose, alpha, capPoint(apex, a, u, w, radius, th0, ph1));
                face(vc, pose, alpha, capPoint(apex, a, u, w, radius, th1, ph1));
                face(vc, pose, alpha, capPoint(apex, a, u, w, radius, th1, ph0));
            }
        }
    }

    /** Point at distance {@code radius} from the apex, {@code theta} off the axis and {@code phi} around it. */
    private static Vec3 capPoint(Vec3 apex, Vec3 a, Vec3 u, Vec3 w, double radius, double theta, double phi) {
        double s = Math.sin(theta);
        // This gives a unit direction because a, u and w are orthonormal and cos squared plus sin
        // squared is 1, so every cap point is exactly radius from the apex.
        Vec3 dir = a.scale(Math.cos(theta)).add(u.scale(s * Math.cos(phi))).add(w.scale(s * Math.sin(phi)));
        return apex.add(dir.scale(radius));
    }

    /* ─── sphere (latitude bands) ─────────────────────────────────────────────────────── */

    private static void renderSphere(MultiBufferSource buffer, PoseStack.Pose pose,
                                     Vec3 c, double r, float alpha) {
        VertexConsumer vc = buffer.getBuffer(RiftRenderTypes.CONE_FACES);
        for (int i = 0; i < SPHERE_LAT; i++) {
            // t is the polar angle from +Y in steps of pi/20 (9 degrees); the first and last bands
            // meet at the poles, where two of each quad's corners coincide.
            double t0 = Math.PI * i / SPHERE_LAT;
            double t1 = Math.PI * (i + 1) / SPHERE_LAT;
            for (int j = 0; j < SEGMENTS; j++) {
                double p0 = 2 * Math.PI * j / SEGMENTS;
                double p1 = 2 * Math.PI * (j + 1) / SEGMENTS;
                face(vc, pose, alpha, spherePoint(c, r, t0, p0));
                face(vc, pose, alpha, spherePoint(c, r, t0, p1));
                face(vc, pose, alpha, spherePoint(c, r, t1, p1));
                face(vc, pose, alpha, spherePoint(c, r, t1, p0));
            }
        }
    }

    /**
     * t is measured from +Y and p sweeps around the Y axis in the XZ plane.
     */
    private static Vec3 spherePoint(Vec3 c, double r, double t, double p) {
        double st = Math.sin(t);
        return c.add(st * Math.cos(p) * r, Math.cos(t) * r, st * Math.sin(p) * r);
    }

    /* ─── helpers ─────────────────────────────────────────────────────────────────────── */

    /** One translucent face vertex at a local-space point. */
    private static void face(VertexConsumer vc, PoseStack.Pose pose, float alpha, Vec3 v) {
        // The caller's alpha scales FACE_ALPHA, so 0.5 gives a vertex alpha of 0.035.
        vc.addVertex(pose, (float) v.x, (float) v.y, (float) v.z).setColor(R, G, B, FACE_ALPHA * alpha);
    }
}
