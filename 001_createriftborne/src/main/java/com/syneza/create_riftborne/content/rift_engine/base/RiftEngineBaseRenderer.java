/*
 * Draws one multiblock base block entity each frame: its always-visible moving parts, and, outside
 * Ponder scenes, guidance for building the structure around it. render checks the block, then
 * draws the shaft stub, gyro, corner connectors and lamp, and asks RiftEngineStructure which cells
 * are still missing. It then takes one of two paths. While auto-building, the orb moves along
 * eased legs driven by the synced phase, placed count and timer; otherwise it rests at a settle
 * offset. Either way, cones and ghost models are drawn for the missing cells. The orb position is
 * shared with other client code through ClientActiveCoreOrbs, keyed by the base position. All
 * geometry is built in base-relative coordinates on top of the incoming pose.
 */
package com.syneza.create_riftborne.content.rift_engine.base;

import com.syneza.create_riftborne.client.render.GhostBlockBatch;
import com.syneza.create_riftborne.client.render.GhostVertexConsumer;
import com.syneza.create_riftborne.client.render.RiftRenderTypes;
import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.content.rift_engine.ProjectorOrb;
import com.syneza.create_riftborne.content.rift_engine.ProjectorOrbParticles;
import com.syneza.create_riftborne.content.rift_engine.RiftEngineStructure;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.core.ClientActiveCoreOrbs;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.List;
import java.util.UUID;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Renders the rift-engine base: the rotating vertical shaft stub (via
 * {@link ShaftStubRenderer}), the gyroscope ring and gems, the corner
 * connectors, the frontal status lamp and, while the engine is not complete,
 * the holographic ghost preview of the missing multiblock cells plus the
 * projector orb and its projection cones.
 *
 * <p>Ghost rendering culls naturally: placed cells drop out of the missing
 * list, so the hologram shrinks cell-by-cell until the engine is complete.</p>
 *
 * <p><b>Wrong-slot cones.</b> For each missing cell the renderer casts a
 * semi-transparent cone from the projector orb to the near face of that slot.
 * When the slot is occupied by any non-air block, the cone is drawn red and
 * gets red edge lines, so the player can see at a glance which slot is
 * blocked.</p>
 */
public class RiftEngineBaseRenderer implements BlockEntityRenderer<RiftEngineBaseBlockEntity> {

    /** Holographic ghost transparency. */
    private static final float GHOST_ALPHA = 0.45f;
    /** Optional-tank cycle period in ticks: the first half shows the fluid tank
     *  (green tint), the second half shows the casing instead. */
    private static final float TANK_SLOT_PERIOD = 80f;
    /** Ghost tint for the optional-tank slot while it shows the fluid tank. */
    private static final float TANK_TINT_R = 0.35f, TANK_TINT_G = 1.0f, TANK_TINT_B = 0.45f;
    /** Ghost tint for the casing phase of the optional-tank slot. */
    private static final float CASING_TINT_R = 1.0f, CASING_TINT_G = 0.65f, CASING_TINT_B = 0.2f;

    /** Ghost hologram tint — cyan, like a projected wireframe. */
    private static final float TINT_R = 0.45f, TINT_G = 0.85f, TINT_B = 1.0f;
    /** Cone colour — pale ice blue. */
    private static final float CONE_R = 0.86f, CONE_G = 0.92f, CONE_B = 1.0f;
    /** Error cone colour — bright red, used when the slot is obstructed. */
    private static final float CONE_ERR_R = 1.0f, CONE_ERR_G = 0.2f, CONE_ERR_B = 0.2f;
    /** Cone face alpha, scaled by the cone pulse. */
    private static final float CONE_FACE_ALPHA = 0.06f;
    /** Edge line alpha — outline is slightly brighter than the face. */
    private static final float CONE_EDGE_ALPHA = 0.22f;
    /** Error cone alphas. */
    private static final float CONE_ERR_FACE_ALPHA = 0.06f;
    /**
     * Higher than the matching face alpha, so the red outline of a blocked slot stands out against
     * its faint red faces.
     */
    private static final float CONE_ERR_EDGE_ALPHA = 0.4f;
    /** Debug: render the blue cone outlines. */
    private static final boolean SHOW_BLUE_CONE_LINES = false;

    /** Projector orb size. */
    private static final float PROJECTOR_SIZE = 0.50F;

    /**
     * Texture drawn with entityCutoutNoCull, so the flat quad shows from both above and below.
     */
    private static final ResourceLocation FORWARD_ICON =
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/entity/rift_engine_forward_indicator.png");
    /**
     * Full edge length of the square quad in blocks; half of it is used as the half-extent when
     * building corners.
     */
    private static final float FORWARD_ICON_SIZE = 0.5f;
    /**
     * Height of the quad above the base block's origin, just above its top face at 1.0.
     */
    private static final float FORWARD_ICON_HEIGHT = 1.02f;
    /**
     * Shift of the quad centre along the forward direction, so the icon sits toward the front
     * edge.
     */
    private static final float FORWARD_ICON_OFFSET = 0.3f;
    /**
     * Compared against squared distance, so 8 blocks becomes a threshold of 64.
     */
    private static final double FORWARD_ICON_RANGE = 8d;

    // Gyroscope tuning: the ring and gem partials spin around the block centre.
    private static final float GYRO_PIVOT_Y = 8f / 16f;
    /** Max tilt (degrees) reached at GYRO_TILT_FULL_RPM. */
    private static final float GYRO_TILT_DEG = 2f;
    /** Speed (|RPM|) at which the tilt reaches full amplitude; ramps in from 0. */
    private static final float GYRO_TILT_FULL_RPM = 64f;
    /** Precession rate (rad per render tick) of the tilt axis. */
    private static final float GYRO_PRECESSION_SPEED = 0.045f;
    /** Dimmest active-gem brightness; the pulse swings between it and full. */
    private static final float GEM_PULSE_MIN = 0.8f;
    /**
     * Radians per render tick fed to sin, so one full gem pulse takes about 2π / 0.07 ≈ 90 ticks.
     */
    private static final float GEM_PULSE_SPEED = 0.07f;

    /**
     * Taken from the provider context once; renderGhosts uses it for both the model renderer and
     * block model lookups.
     */
    private final BlockRenderDispatcher blockRenderer;

    /**
     * One renderer instance serves every base block entity, so it holds no per-engine state beyond
     * the dispatcher.
     */
    public RiftEngineBaseRenderer(BlockEntityRendererProvider.Context ctx) {
        this.blockRenderer = ctx.getBlockRenderDispatcher();
    }

    @Override
    public void render(RiftEngineBaseBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Level level = be.getLevel();
        // Without a level there is nothing to sample light or structure from, and a removed entity
        // may still get one last frame.
        if (level == null || be.isRemoved()) return;
        // The block entity's cached state is read for FACING and ACTIVE later, so drawing stops
        // when the block in the world is no longer a base block.
        if (!(level.getBlockState(be.getBlockPos()).getBlock() instanceof RiftEngineBaseBlock)) return;
        // The rotating shaft stub on the vertical axis.
        ShaftStubRenderer.renderStubs(be, Direction.Axis.Y, pose, buffers);
        // These parts are drawn before the Ponder check below, so Ponder scenes still show the
        // shaft, gyro, connectors and lamp.
        renderGyro(be, pose, buffers);               // gyro ring + gems, always
        renderCornerConnectors(be, pose, buffers);   // corner connectors when assembled
        renderLamp(be, pose, buffers);               // frontal status lamp, always
        // Ponder: no forward indicator, projection orb or ghosts.
        if (level instanceof PonderLevel) return;

        // Structure orientation; every cell position, cone and ghost below is derived from it.
        Direction facing = be.getBlockState().getValue(RiftEngineBaseBlock.FACING);
        BlockPos basePos = be.getBlockPos();

        // Forward-direction indicator (shown to wrench holders nearby).
        renderForwardIndicator(be, pose, buffers);

        // Recomputed from the world every frame; an empty list means every cell holds its expected
        // block.
        List<RiftEngineStructure.Cell> missing = RiftEngineStructure.missingCells(level, basePos, facing);
        boolean allPlaced = missing.isEmpty();
        // Render time in ticks including the partial tick; it drives the cone pulse, the tank-slot
        // cycle, the ghost flicker and the scan line.
        float t = AnimationTickHolder.getRenderTime(level);

        // Auto-build path: the orb follows the build animation rather than resting at its settle
        // offset.
        if (be.isAutoBuilding()) {
            Vec3 buildOrb = autoBuildOrbPos(be, facing, partialTick);
            // A flyIn of -1 skips the fly-in lerp, so the orb sits exactly on the animated path.
            feedProjectorOrb(level, basePos, buildOrb, -1f, partialTick);
            // The orb is still fed before this early return, so it keeps animating during the
            // final leg back to the core.
            if (allPlaced) return;
            // Cone for the cell being placed + ghosts for the rest.
            int[] order = be.getAutoBuildOrder();
            // The number of cells already delivered; it also indexes the next entry of order.
            int placed = be.getAutoBuildPlaced();

            // Only phase 1 delivers cells, and the bound check keeps order[placed] inside the
            // array once every cell is placed.
            if (be.getAutoBuildPhase() == 1 && placed < order.length) {
                // order holds indices into RiftEngineStructure.cells(), not world positions.
                RiftEngineStructure.Cell curCell = RiftEngineStructure.cells().get(order[placed]);
                renderProjectionCones(pose, buffers, level, basePos, facing,
                    java.util.List.of(curCell), buildOrb, t);
            }
            // Ghosts cover every missing cell, including the one whose cone is currently shown.
            renderGhosts(pose, buffers, basePos, facing, missing, t, partialTick);
            return;
        }

        // Resting orb position, derived from how long the orb has existed plus the render time.
        Vec3 orbPos = ProjectorOrb.settleOffset(facing,
                ProjectorOrbParticles.orbAge(be, partialTick), t);

        if (!allPlaced) {
            // Park the core orb at its resting offset.
            feedProjectorOrb(level, basePos, orbPos, -1f, partialTick);
        } else {
            // Once complete, the shared entry for this base is dropped so the orb no longer
            // appears at its last published position.
            ClientActiveCoreOrbs.remove(basePos);
        }
        if (allPlaced) return;

        // Cones are emitted before ghosts and use the same orb position, so the cone apex meets
        // the drawn orb.
        renderProjectionCones(pose, buffers, level, basePos, facing, missing, orbPos, t);
        renderGhosts(pose, buffers, basePos, facing, missing, t, partialTick);
    }

    /** Corner joints. Each: column offset along the engine's right side, joint
     *  height, turn (degrees around Z), and the right/up offsets of the block
     *  whose light is sampled. */
    private static final int[][] CORNER_JOINTS = {
        { -1, 1,   0, -1, 1 }, { 2, 1,  90, 1, 1 },
        { 2, 4, 180,  1, 3 }, { -1, 4, 270, -1, 3 },
    };

    /** Inner-connector transform built from the {@code inner*} tuning values. */
    private record ConnectorPlacement(
            double x, double y, double z,
            double rotX, double rotY, double rotZ,
            double scaleX, double scaleY, double scaleZ
    ) {
        /** The inner connector placement; the uniform scale multiplies each axis scale. */
        static ConnectorPlacement inner() {
            // Example: innerScale 2 with innerScaleX 0.5 gives an x scale of 1.0.
            double s = RiftEngineBaseTuning.innerScale;
            return new ConnectorPlacement(
                RiftEngineBaseTuning.innerX, RiftEngineBaseTuning.innerY, RiftEngineBaseTuning.innerZ,
                RiftEngineBaseTuning.innerRotX, RiftEngineBaseTuning.innerRotY, RiftEngineBaseTuning.innerRotZ,
                s * RiftEngineBaseTuning.innerScaleX, s * RiftEngineBaseTuning.innerScaleY,
                s * RiftEngineBaseTuning.innerScaleZ);
        }
    }

    /**
     * Draws four copies of one partial at the corner joints, and only while the engine counts as
     * assembled.
     */
    private static void renderCornerConnectors(RiftEngineBaseBlockEntity be, PoseStack pose, MultiBufferSource buffers) {
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        // Ponder scenes rely on the ACTIVE block state property; in the world the block entity's
        // client-side operational flag decides.
        boolean assembled = level instanceof PonderLevel
            ? state.getValue(RiftEngineBaseBlock.ACTIVE)
            : be.isOperationalClient();
        // innerShow is a numeric tuning value treated as a boolean: below 0.5 means hidden.
        if (!assembled || RiftEngineBaseTuning.innerShow < 0.5) return;

        BlockPos pos = be.getBlockPos();
        Direction f = state.getValue(RiftEngineBaseBlock.FACING);
        // The clockwise neighbour of the facing is the engine's right side, the axis that the
        // joint columns are spread along.
        Direction rt = f.getClockWise();
        // Yaw in radians: facing north (toYRot 180) gives 0, and facing south (toYRot 0) gives π.
        float baseYaw = (180.0f - f.toYRot()) * (float) (Math.PI / 180.0);
        ConnectorPlacement inner = ConnectorPlacement.inner();
        VertexConsumer vc = buffers.getBuffer(net.minecraft.client.renderer.RenderType.solid());
        for (int[] c : CORNER_JOINTS) {
            // Joint position: offset from the controller along its right side,
            // height along +Y.
            float ax = c[0] - 0.5f;
            float jx = 0.5f + rt.getStepX() * ax;
            float jz = 0.5f + rt.getStepZ() * ax;
            // Light of the neighbouring column block.
            int light = LevelRenderer.getLightColor(level, pos.relative(rt, c[3]).above(c[4]));
            // Table column 1 becomes the joint height and column 2 the turn in degrees.
            drawConnector(RiftbornePartialModels.BASE_CORNER, inner, state, pose, vc,
                jx, c[1], jz, baseYaw, c[2], light);
        }
    }

    /** One connector instance: translate to the joint, controller-facing yaw,
     *  turn, then the placement transform (offsets in px) around the part's centre. */
    private static void drawConnector(
            PartialModel model,
            ConnectorPlacement p, BlockState state, PoseStack pose, VertexConsumer vc,
            float jx, float jy, float jz, float baseYaw, int liftDeg, int light
    ) {
        // Each call gets its own buffer from CachedBuffers, and the transforms are applied in code
        // order. Translating first makes every rotation pivot at the joint. The final -0.5 shift
        // puts the part's centre on the transformed origin, so the placement rotations and scale
        // act about the centre.
        SuperByteBuffer buf = CachedBuffers.partial(model, state);
        buf.translate(jx, jy, jz);
        buf.rotate(baseYaw, Axis.YP);
        // The turn is applied after the yaw, so it rotates about Z in the controller-facing frame.
        buf.rotate(liftDeg * (float) (Math.PI / 180.0), Axis.ZP);
        // Placement offsets are stored in pixels and divided by 16 to get block units.
        buf.translate((float) p.x() / 16f, (float) p.y() / 16f, (float) p.z() / 16f);
        // Placement rotations are applied Z, then Y, then X, and each is converted from degrees.
        buf.rotate((float) p.rotZ() * (float) (Math.PI / 180.0), Axis.ZP);
        buf.rotate((float) p.rotY() * (float) (Math.PI / 180.0), Axis.YP);
        buf.rotate((float) p.rotX() * (float) (Math.PI / 180.0), Axis.XP);
        buf.scale((float) p.scaleX(), (float) p.scaleY(), (float) p.scaleZ());
        buf.translate(-0.5f, -0.5f, -0.5f);
        buf.light(light);
        buf.renderInto(pose, vc);
    }

    /** The gyroscope: the ring spins with the kinetic angle and tilts with
     *  speed around a precessing axis; the gems follow the same transform and
     *  pulse full-bright while the engine is active. */
    private static void renderGyro(RiftEngineBaseBlockEntity be, PoseStack pose, MultiBufferSource buffers) {
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        BlockPos pos = be.getBlockPos();

        // Kinetic rotation angle in radians about Y, which makes the ring turn with the shaft.
        float yaw = KineticBlockEntityRenderer.getAngleForBe(be, pos, Direction.Axis.Y);
        float time = AnimationTickHolder.getRenderTime(level);
        int light = LevelRenderer.getLightColor(level, pos);
        VertexConsumer vc = buffers.getBuffer(net.minecraft.client.renderer.RenderType.solid());

        // Tilt grows with speed up to GYRO_TILT_DEG; the tilt axis precesses over time.
        float speedT = Mth.clamp(Math.abs(be.getSpeed()) / GYRO_TILT_FULL_RPM, 0f, 1f);
        float tilt = GYRO_TILT_DEG * Mth.DEG_TO_RAD * speedT;
        float prec = time * GYRO_PRECESSION_SPEED;

        SuperByteBuffer ring = CachedBuffers.partial(RiftbornePartialModels.BASE_GYRO_RING, state);
        ringTransform(ring, yaw, tilt, prec);
        ring.light(light);
        ring.renderInto(pose, vc);

        // The ACTIVE block state property chooses both the gem model and whether the gems glow.
        boolean active = state.getValue(RiftEngineBaseBlock.ACTIVE);
        SuperByteBuffer gems = CachedBuffers.partial(
            active ? RiftbornePartialModels.BASE_GYRO_GEMS_ACTIVE : RiftbornePartialModels.BASE_GYRO_GEMS,
            state);
        ringTransform(gems, yaw, tilt, prec);
        if (active) {
            // The pulse swings between 0.8 and 1.0. At sin = -1 it is 0.8, so c = 204.
            float pulse = GEM_PULSE_MIN + (1f - GEM_PULSE_MIN)
                * (0.5f + 0.5f * Mth.sin(time * GEM_PULSE_SPEED));
            int c = (int) (255f * pulse);
            // Full-bright light and disabled diffuse shading keep the gems lit regardless of world
            // light and face orientation.
            gems.light(LightTexture.FULL_BRIGHT);
            gems.disableDiffuse();
            gems.color(c, c, c, 255);
        } else {
            // Inactive gems share the ring's world light, so they look like part of the ring.
            gems.light(light);
        }
        gems.renderInto(pose, vc);
    }

    /** Shared rotor transform for gyro parts: centre pivot, tilt about the
     *  precessing axis, then the kinetic yaw. */
    private static void ringTransform(SuperByteBuffer buf, float yaw, float tilt, float prec) {
        // Pivot at the block centre; GYRO_PIVOT_Y and the closing -0.5 are equal, so the part
        // lands back in place.
        buf.translate(0.5f, GYRO_PIVOT_Y, 0.5f);
        if (tilt != 0f) {
            // Rotating by prec, tilting about X, then rotating back by -prec tilts the ring about
            // a horizontal axis turned prec radians, so the tilt direction circles over time. When
            // tilt is zero the rotations are skipped, and the result is identical.
            buf.rotate(prec, Axis.YP);
            buf.rotate(tilt, Axis.XP);
            buf.rotate(-prec, Axis.YP);
        }
        // The spin is applied last in code, so it acts in the ring's own tilted frame.
        buf.rotate(yaw, Axis.YP);
        buf.translate(-0.5f, -0.5f, -0.5f);
    }

    /** Per-signal pulse recipe: brightness swings between dark and bright over
     *  the given period in seconds. */
    private record LampPulse(double dark, double bright, double seconds) {
        /**
         * The default branch covers IDLE; renderLamp never asks for OFF, which has no pulse.
         */
        static LampPulse of(RiftEngineBaseBlockEntity.LampSignal signal) {
            return switch (signal) {
                case BLOCKED -> new LampPulse(RiftEngineBaseTuning.lampRedDark, RiftEngineBaseTuning.lampRedBright,
                        RiftEngineBaseTuning.lampRedSeconds);
                case WAITING -> new LampPulse(RiftEngineBaseTuning.lampOrangeDark,
                        RiftEngineBaseTuning.lampOrangeBright, RiftEngineBaseTuning.lampOrangeSeconds);
                default -> new LampPulse(RiftEngineBaseTuning.lampWhiteDark, RiftEngineBaseTuning.lampWhiteBright,
                        RiftEngineBaseTuning.lampWhiteSeconds);
            };
        }
    }

    /** The frontal status lamp: red = blocked, orange = waiting, white = idle,
     *  unlit base lamp = off. Lit signals pulse and get a boosted lightmap. */
    private static void renderLamp(RiftEngineBaseBlockEntity be, PoseStack pose, MultiBufferSource buffers) {
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        Direction f = state.getValue(RiftEngineBaseBlock.FACING);

        RiftEngineBaseBlockEntity.LampSignal lampSignal = lampSignal(be, level);
        // The switch covers all four signals with no default, so each signal maps to exactly one
        // lamp partial.
        PartialModel partial = switch (lampSignal) {
            case BLOCKED -> RiftbornePartialModels.BASE_LAMP_RED;
            case WAITING -> RiftbornePartialModels.BASE_LAMP_ORANGE;
            case IDLE -> RiftbornePartialModels.BASE_LAMP_WHITE;
            case OFF -> RiftbornePartialModels.BASE_LAMP;
        };
        SuperByteBuffer buf = CachedBuffers.partial(partial, state);
        // Rotates about the vertical axis through the block centre; y is left at 0 because only
        // the yaw changes.
        buf.translate(0.5f, 0f, 0.5f);
        buf.rotate((180.0f - f.toYRot()) * (float) (Math.PI / 180.0), Axis.YP);
        buf.translate(-0.5f, 0f, -0.5f);
        // Sample the world light in front of the base.
        int light = LevelRenderer.getLightColor(level, be.getBlockPos().relative(f));
        if (lampSignal == RiftEngineBaseBlockEntity.LampSignal.OFF) {
            buf.light(light);
        } else {
            LampPulse pulse = LampPulse.of(lampSignal);
            // Example: seconds = 2 gives a 40-tick period, and wave runs from 0 to 1 and back over
            // that time.
            double wave = 0.5 + 0.5 * Math.sin(
                    AnimationTickHolder.getRenderTime(level) * 2.0 * Math.PI / (pulse.seconds() * 20.0));
            double value = pulse.dark() + (pulse.bright() - pulse.dark()) * wave;
            // Clamping keeps out-of-range tuning values from overflowing the 0–255 colour channel.
            int c = (int) (255.0 * Math.clamp(value, 0.0, 1.0));
            // Lerp the block/sky light nibbles toward full 15/15 by the glow factor.
            float glow = (float) RiftEngineBaseTuning.lampGlow;
            // Packed light keeps block light in bits 4–7 and sky light in bits 20–23. Example:
            // block0 = 3 with glow 0.5 becomes 3 + 12 × 0.5 = 9.
            int block0 = (light >> 4) & 0xF, sky0 = (light >> 20) & 0xF;
            buf.light((Math.round(block0 + (15 - block0) * glow) << 4)
                  | (Math.round(sky0 + (15 - sky0) * glow) << 20));
            // lampShade is a numeric boolean: below 0.5 turns off diffuse shading so the lamp face
            // looks evenly lit.
            if (RiftEngineBaseTuning.lampShade < 0.5) buf.disableDiffuse();
            buf.color(c, c, c, 255);
        }
        // Drawn in the translucent layer, unlike the solid gyro and connector parts.
        buf.renderInto(pose, buffers.getBuffer(RenderType.translucent()));
    }

    /** The block entity's signal, or the lamp-test override outside Ponder; in
     *  Ponder an idle signal on an inactive base shows as off. */
    private static RiftEngineBaseBlockEntity.LampSignal lampSignal(RiftEngineBaseBlockEntity be, Level level) {
        // Ponder ignores the lampTest override and shows the block entity's own signal, except in
        // the case below.
        if (level instanceof PonderLevel) {
            var honest = be.lampSignal();
            if (honest != RiftEngineBaseBlockEntity.LampSignal.IDLE
                    || be.getBlockState().getValue(RiftEngineBaseBlock.ACTIVE)) {
                return honest;
            }
            return RiftEngineBaseBlockEntity.LampSignal.OFF;
        }
        // lampTest is cast to int: 1 to 4 force a signal, and any other value uses the block
        // entity's signal.
        return switch ((int) RiftEngineBaseTuning.lampTest) {
            case 1 -> RiftEngineBaseBlockEntity.LampSignal.OFF;
            case 2 -> RiftEngineBaseBlockEntity.LampSignal.WAITING;
            case 3 -> RiftEngineBaseBlockEntity.LampSignal.BLOCKED;
            case 4 -> RiftEngineBaseBlockEntity.LampSignal.IDLE;
            default -> be.lampSignal();
        };
    }

    /** Flat forward-direction indicator floating above the engine.
     *  Visible to players holding a Create wrench while they're within
     *  {@link #FORWARD_ICON_RANGE} blocks. The textured quad faces +Y and is
     *  aligned with the engine's forward direction. */
    private void renderForwardIndicator(RiftEngineBaseBlockEntity be, PoseStack pose,
                                        MultiBufferSource buffers) {
        // The indicator depends on the local player's held items and distance, so it can differ
        // between viewers.
        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;
        // No local player (for example, outside a world) means there is nothing to decide
        // visibility from.
        if (player == null) return;
        if (!(AllItems.WRENCH.isIn(player.getMainHandItem())
            || AllItems.WRENCH.isIn(player.getOffhandItem()))) return;

        BlockPos pos = be.getBlockPos();
        // The distance is measured to the block centre and compared squared, which avoids a square
        // root.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                > FORWARD_ICON_RANGE * FORWARD_ICON_RANGE) return;

        // Uses the block entity's forward direction, not the FACING property used elsewhere in
        // this renderer.
        Direction f = be.getForward();
        float fx = f.getStepX();
        float fz = f.getStepZ();
        // Horizontal right vector perpendicular to forward.
        float rx = -fz;
        float rz = fx;

        // Quad centre, shifted toward the front.
        float cx = 0.5F + fx * FORWARD_ICON_OFFSET;
        float cz = 0.5F + fz * FORWARD_ICON_OFFSET;
        float y = FORWARD_ICON_HEIGHT;
        float hs = FORWARD_ICON_SIZE * 0.5f;

        // The vertices below use the top pose captured right after this push, and it is popped
        // once the quad is done.
        pose.pushPose();
        PoseStack.Pose last = pose.last();

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(FORWARD_ICON));
        int light = LightTexture.FULL_BRIGHT;

        // UV per vertex so texture "up" (V=0) maps to world forward.
        // Corner order: front-left (0,0) → front-right (1,0) → back-right (1,1) → back-left (0,1).
        iconVertex(vc, last, cx + fx * hs - rx * hs, y, cz + fz * hs - rz * hs, 0f, 0f, light);
        iconVertex(vc, last, cx + fx * hs + rx * hs, y, cz + fz * hs + rz * hs, 1f, 0f, light);
        iconVertex(vc, last, cx - fx * hs + rx * hs, y, cz - fz * hs + rz * hs, 1f, 1f, light);
        iconVertex(vc, last, cx - fx * hs - rx * hs, y, cz - fz * hs - rz * hs, 0f, 1f, light);

        pose.popPose();
    }

    /** Emits one icon-quad vertex. */
    private static void iconVertex(VertexConsumer vc, PoseStack.Pose pose,
                                   float x, float y, float z, float u, float v, int light) {
        // The entity vertex format needs colour, UV, overlay, light and normal on every vertex.
        // The normal points up because the quad lies flat.
        vc.addVertex(pose.pose(), x, y, z)
            .setColor(255, 255, 255, 255)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, 0f, 1f, 0f);
    }

    /** Translucent cone from the projector orb to the near face of each missing
     *  cell, pulsing over time. Obstructed slots get a red cone plus red edge
     *  lines.
     *
     *  <p>{@code orb} is the orb's current position relative to the base, so the
     *  cone always reaches the actual orb.</p> */
    private void renderProjectionCones(PoseStack pose, MultiBufferSource buffers, Level level,
                                       BlockPos basePos, Direction facing,
                                       List<RiftEngineStructure.Cell> missing, Vec3 orb, float t) {
        // The pulse ranges from 0.4 to 1.0, with a period of 2π / 0.4 ≈ 15.7 render ticks; all
        // cones share it.
        float pulse = 0.7f + 0.3f * Mth.sin(t * 0.4f);
        PoseStack.Pose m = pose.last();

        // The face buffer is fetched once, and all cones go into it before any line buffer is
        // requested.
        VertexConsumer faces = buffers.getBuffer(RiftRenderTypes.CONE_FACES);
        for (RiftEngineStructure.Cell cell : missing) {
            // A non-air block in a missing cell's slot turns the whole cone red.
            boolean wrong = isWrongSlot(level, basePos, facing, cell);
            float cr = wrong ? CONE_ERR_R : CONE_R;
            float cg = wrong ? CONE_ERR_G : CONE_G;
            float cb = wrong ? CONE_ERR_B : CONE_B;
            float faceAlpha = (wrong ? CONE_ERR_FACE_ALPHA : CONE_FACE_ALPHA) * pulse;
            // The corners are base-relative, matching the orb, so the cone needs no extra
            // translation.
            Vec3[] c = coneCorners(basePos, facing, cell, orb);
            // Each side is a triangle emitted as a quad with a repeated last vertex.
            for (int i = 0; i < 4; i++) {
                // The modulo wraps corner 3 back to corner 0, closing the fan around the apex.
                Vec3 a = c[i], b = c[(i + 1) % 4];
                // The apex comes first in each side, followed by two adjacent base corners.
                faceVertex(faces, m, orb, cr, cg, cb, faceAlpha);
                faceVertex(faces, m, a, cr, cg, cb, faceAlpha);
                faceVertex(faces, m, b, cr, cg, cb, faceAlpha);
                faceVertex(faces, m, b, cr, cg, cb, faceAlpha);
            }
        }

        // The line buffer is requested only when at least one slot is blocked, so no line batch is
        // opened otherwise.
        VertexConsumer errLines = null;
        for (RiftEngineStructure.Cell cell : missing) {
            if (!isWrongSlot(level, basePos, facing, cell)) continue;
            if (errLines == null) errLines = buffers.getBuffer(RiftRenderTypes.CONE_ERROR_LINES);
            coneEdges(errLines, m, coneCorners(basePos, facing, cell, orb), orb,
                CONE_ERR_R, CONE_ERR_G, CONE_ERR_B, CONE_ERR_EDGE_ALPHA);
        }
    }

    private static boolean isWrongSlot(Level level, BlockPos basePos, Direction facing,
                                       RiftEngineStructure.Cell cell) {
        // Any non-air state counts, whatever the block is.
        return !level.getBlockState(RiftEngineStructure.worldPos(basePos, facing, cell)).isAir();
    }

    /** The four base-relative "near-face" corners of a missing cube, facing the
     *  projector. The cone has the orb as apex and the cube's near face as base. */
    private static Vec3[] coneCorners(BlockPos basePos, Direction facing,
                                      RiftEngineStructure.Cell cell, Vec3 orb) {
        // Subtracting the base position gives an offset that matches the pose, which is already at
        // the base.
        BlockPos rel = RiftEngineStructure.worldPos(basePos, facing, cell).subtract(basePos);
        double x0 = rel.getX(), y0 = rel.getY(), z0 = rel.getZ();
        Vec3 center = new Vec3(x0 + 0.5, y0 + 0.5, z0 + 0.5);
        // The vector from the orb to the cube centre decides which face is nearest.
        return nearFaceCorners(center.subtract(orb), x0, y0, z0);
    }

    /** The four cone edge lines (apex → each near-face corner). */
    private static void coneEdges(VertexConsumer buf, PoseStack.Pose m,
                                  Vec3[] corners, Vec3 orb, float r, float g, float b, float edgeAlpha) {
        // Each edge is one line segment: apex, then corner. Both vertices carry the same
        // normalized direction as the line normal.
        for (Vec3 corner : corners) {
            Vec3 dir = corner.subtract(orb).normalize();
            lineVertex(buf, m, orb, dir, r, g, b, edgeAlpha);
            lineVertex(buf, m, corner, dir, r, g, b, edgeAlpha);
        }
    }

    /** Corners of the unit cube's face nearest to the source, given the
     *  vector {@code d} from the source to the cube centre. */
    private static Vec3[] nearFaceCorners(Vec3 d, double x0, double y0, double z0) {
        // The dominant axis of d picks the face, with ties preferring x, then y. Example: orb
        // (0.5, 2, 0.5) and centre (2.5, 1.5, 0.5) give d = (2, -0.5, 0), so x dominates and the
        // face is at x0 = 2.
        double x1 = x0 + 1, y1 = y0 + 1, z1 = z0 + 1;
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        if (ax >= ay && ax >= az) {
            // Positive d means the cube lies on the + side of the source, so its low face is the
            // near one.
            double x = d.x > 0 ? x0 : x1;
            return new Vec3[] { new Vec3(x, y0, z0), new Vec3(x, y1, z0),
                                new Vec3(x, y1, z1), new Vec3(x, y0, z1) };
        } else if (ay >= ax && ay >= az) {
            double y = d.y > 0 ? y0 : y1;
            return new Vec3[] { new Vec3(x0, y, z0), new Vec3(x1, y, z0),
                                new Vec3(x1, y, z1), new Vec3(x0, y, z1) };
        } else {
            double z = d.z > 0 ? z0 : z1;
            return new Vec3[] { new Vec3(x0, y0, z), new Vec3(x1, y0, z),
                                new Vec3(x1, y1, z), new Vec3(x0, y1, z) };
        }
    }

    private static void faceVertex(VertexConsumer vc, PoseStack.Pose m, Vec3 p,
                                   float r, float g, float b, float a) {
        // Only position and colour are set; the apex and corners carry no UV, light or normal.
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, b, a);
    }

    private static void lineVertex(VertexConsumer vc, PoseStack.Pose m, Vec3 p, Vec3 dir,
                                   float r, float g, float b, float a) {
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z)
            .setColor(r, g, b, a)
            .setNormal(m, (float) dir.x, (float) dir.y, (float) dir.z);
    }

    /** Base-relative position of the auto-build orb, derived from the synced
     *  phase, placed count, timer and order plus the live player position.
     *  Each leg is eased with a smoothstep. */
    private Vec3 autoBuildOrbPos(RiftEngineBaseBlockEntity be, Direction facing, float partialTick) {
        // The leg is eased from the synced timer plus the partial tick, so the orb moves between
        // server updates. Phase 0 legs last 10 ticks and all others last 4.
        int phase = be.getAutoBuildPhase();
        int placed = be.getAutoBuildPlaced();
        int[] order = be.getAutoBuildOrder();
        int legTicks = phase == 0 ? RiftEngineBaseBlockEntity.AUTOBUILD_TO_PLAYER_TICKS
                : RiftEngineBaseBlockEntity.AUTOBUILD_PLACE_TICKS;
        float legT = Mth.clamp((be.getAutoBuildTimer() + partialTick) / legTicks, 0f, 1f);
        // Smoothstep: zero slope at both ends. Example: timer 2, partialTick 0.5, 4-tick leg gives
        // legT 0.625 and eased ≈ 0.684.
        float eased = legT * legT * (3f - 2f * legT);
        Vec3 player = playerRelPos(be, partialTick);
        if (phase == 0) { // -- core → player
            // Without a known player the end equals the start, so the orb stays at the core
            // centre.
            Vec3 end = player != null ? player : ProjectorOrb.CORE_CENTER;
            return ProjectorOrb.CORE_CENTER.lerp(end, eased);
        }
        if (phase >= 2) { // -- last slot → core
            // An empty order has no last cell, so the leg starts from the core and does not move.
            Vec3 src = order.length > 0
                ? cellCenterRel(be, facing, order[order.length - 1]) : ProjectorOrb.CORE_CENTER;
            return src.lerp(ProjectorOrb.CORE_CENTER, eased);
        }
        // -- deliver: player → first slot (placed 0) · previous slot → next slot
        Vec3 src = placed <= 0 ? (player != null ? player : ProjectorOrb.CORE_CENTER)
                : cellCenterRel(be, facing, order[placed - 1]);
        // Once placed reaches the order length there is no next cell, so the leg heads to the
        // core.
        Vec3 tgt = placed < order.length
            ? cellCenterRel(be, facing, order[placed]) : ProjectorOrb.CORE_CENTER;
        return src.lerp(tgt, eased);
    }

    /** The auto-build player's position one block above the feet, relative to
     *  the base. Null if the id is unset or the player isn't loaded. */
    private static Vec3 playerRelPos(RiftEngineBaseBlockEntity be, float partialTick) {
        UUID id = be.getAutoBuildPlayer();
        Level level = be.getLevel();
        if (id == null || level == null) return null;
        Player p = level.getPlayerByUUID(id);
        if (p == null) return null;
        // Interpolated with the partial tick and raised one block above the feet.
        Vec3 world = p.getPosition(partialTick).add(0.0, 1.0, 0.0);
        BlockPos base = be.getBlockPos();
        // Subtracting the base's integer corner makes the position base-relative, matching the
        // cell centres.
        return world.subtract(base.getX(), base.getY(), base.getZ());
    }

    /** Base-relative centre of the {@code cellIndex}-th structure cell. */
    private static Vec3 cellCenterRel(RiftEngineBaseBlockEntity be, Direction facing, int cellIndex) {
        // cellIndex comes from the auto-build order and must be a valid index into cells().
        RiftEngineStructure.Cell cell = RiftEngineStructure.cells().get(cellIndex);
        BlockPos rel = RiftEngineStructure.worldPos(be.getBlockPos(), facing, cell)
                .subtract(be.getBlockPos());
        return new Vec3(rel.getX() + 0.5, rel.getY() + 0.5, rel.getZ() + 0.5);
    }

    /** Places this engine's core orb at the given base-relative position
     *  (flyIn &lt; 0 = no fly-in toward the core), converted to render-space world
     *  coordinates through ShipPhysics. */
    private void feedProjectorOrb(Level level, BlockPos basePos, Vec3 orbit, float flyIn, float partialTick) {
        // With flyIn ≥ 0 the lerp factor is flyIn squared. Example: 0.5 moves a quarter of the way
        // to the core. Every call in this renderer passes -1, which skips the lerp.
        Vec3 pos = orbit;
        if (flyIn >= 0f) pos = orbit.lerp(ProjectorOrb.CORE_CENTER, flyIn * flyIn);
        // Converts back to absolute block coordinates before ShipPhysics maps the point into
        // render-space world coordinates.
        Vec3 localPoint = new Vec3(basePos.getX() + pos.x, basePos.getY() + pos.y, basePos.getZ() + pos.z);
        Vec3 world = ShipPhysics.localPointWorldRender(level, basePos, localPoint, partialTick);
        // Published under basePos, the same key that render uses to remove the entry.
        ClientActiveCoreOrbs.setAt(basePos, world, 0.5f, 0f, 0f);
    }

    /**
     * Draws a translucent, tinted model of each missing cell, scaled about its centre and
     * brightened near the scan line.
     */
    private void renderGhosts(PoseStack pose, MultiBufferSource buffers, BlockPos basePos,
                              Direction facing, List<RiftEngineStructure.Cell> missing, float t, float partialTick) {
        // Read from the client config on every call, so config changes apply on the next frame.
        final float ghostScale = RiftborneClientConfig.GHOST_PREVIEW_SCALE.get().floatValue();
        // Scan line from ProjectorOrb; ghosts near it get brighter.
        float scanY = ProjectorOrb.scanY(t);
        for (RiftEngineStructure.Cell cell : missing) {
            // The cell offset from the base; the pose is already at the base.
            BlockPos rel = RiftEngineStructure.worldPos(basePos, facing, cell).subtract(basePos);

            // Optional tank slot: cycle between the fluid tank and the casing blueprints.
            BlockState ghostState = cell.block().get().defaultBlockState();
            float tintR = TINT_R, tintG = TINT_G, tintB = TINT_B; // default cyan
            if (RiftEngineStructure.isOptionalTankSlot(cell)) {
                // The double modulo keeps cyc in [0, 80) even for a negative t. Example: t = 130
                // gives 50, which is 40 or more, so the casing phase shows.
                float cyc = ((t % TANK_SLOT_PERIOD) + TANK_SLOT_PERIOD) % TANK_SLOT_PERIOD;
                boolean showTank = cyc < TANK_SLOT_PERIOD / 2f;
                ghostState = (showTank ? RiftborneBlocks.PHASE_FLUID_TANK.get()
                        : RiftborneBlocks.NOCTITE_CASING.get()).defaultBlockState();
                tintR = showTank ? TANK_TINT_R : CASING_TINT_R;
                tintG = showTank ? TANK_TINT_G : CASING_TINT_G;
                tintB = showTank ? TANK_TINT_B : CASING_TINT_B;
            }

            // Individual breathing flicker (phase by cell) so they don't pulse in unison.
            float flicker = 0.8f + 0.2f * Mth.sin(t * 0.5f + cell.colOffset() * 1.3f + cell.rowOffset());
            // Scan boost: strongest at the line, fading over 0.8 blocks.
            float scanDist = Math.abs((rel.getY() + 0.5f) - scanY);
            // Example: a scan distance of 0.4 gives a boost of 1 + 1.3 × 0.5 = 1.65; from 0.8
            // blocks onward the boost is 1.
            float scanBoost = 1.0f + 1.3f * Math.max(0f, 1f - scanDist / 0.8f);
            // The peak GHOST_ALPHA × 1.0 × 2.3 ≈ 1.035 clamps to 0.95, so ghosts never become
            // fully opaque; the floor keeps them from vanishing.
            float alpha = Mth.clamp(GHOST_ALPHA * flicker * scanBoost, 0.1f, 0.95f);

            // One pose level per cell, popped at the end of the loop body, so offsets do not build
            // up across cells.
            pose.pushPose();
            pose.translate(rel.getX(), rel.getY(), rel.getZ());
            // Scale about the cell's centre.
            pose.translate(0.5, 0.5, 0.5);
            // Scaling between the two half-block translations keeps the ghost centred in its cell
            // for any config scale.
            pose.scale(ghostScale, ghostScale, ghostScale);
            pose.translate(-0.5, -0.5, -0.5);
            // A new consumer per cell, because alpha and tint change per cell; every branch below
            // writes through it.
            GhostVertexConsumer gvc = new GhostVertexConsumer(
                    GhostBlockBatch.buffer(buffers), alpha, tintR, tintG, tintB);
            // Shafts use the cached whole-block buffer instead of going through the block model
            // renderer.
            if (ghostState.is(AllBlocks.SHAFT.get())) {
                // Shafts render from the cached block buffer, full-bright.
                SuperByteBuffer buf = CachedBuffers.block(ghostState);
                buf.light(LightTexture.FULL_BRIGHT);
                buf.renderInto(pose, gvc);
            } else if (ghostState.getBlock() instanceof RiftEngineConsoleBlock) {
                // Dedicated ghost console model, yawed to the engine facing.
                pose.pushPose();
                // North maps to 0, so facing north applies no rotation.
                int yRot = switch (facing) {
                    case EAST -> 90; case SOUTH -> 180; case WEST -> 270;
                    default -> 0;
                };
                if (yRot != 0) {
                    pose.translate(0.5, 0.5, 0.5);
                    // The negative angle turns the console model to match the engine facing.
                    pose.mulPose(Axis.YP.rotationDegrees(-yRot));
                    pose.translate(-0.5, -0.5, -0.5);
                }
                // Passing full-bright light makes the ghost ignore world lighting.
                blockRenderer.getModelRenderer().renderModel(pose.last(), gvc, ghostState,
                    RiftbornePartialModels.CONSOLE_GHOST.get(), 1f, 1f, 1f, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
                pose.popPose();
            } else {
                // The block's own model; horizontally directional blocks take the engine's facing.
                BlockState shown = ghostState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? ghostState.setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                    : ghostState;
                // Drawn full-bright with empty model data, using the model for the possibly
                // re-faced state.
                blockRenderer.getModelRenderer().renderModel(pose.last(), gvc, shown,
                    blockRenderer.getBlockModel(shown), 1f, 1f, 1f, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            }
            pose.popPose();
        }
    }

    /**
     * Frustum culling by the base block alone would drop ghosts and cones that extend beyond it.
     */
    @Override
    public boolean shouldRenderOffScreen(RiftEngineBaseBlockEntity be) {
        // The ghost hologram extends well beyond the base block.
        return true;
    }

    /**
     * new AABB(pos) is one block; inflating by 4 horizontally makes it 9 × 9, and expanding by 5
     * up makes it 6 blocks tall from the base.
     */
    @Override
    public AABB getRenderBoundingBox(RiftEngineBaseBlockEntity be) {
        // Wide + tall AABB covering the structure above the base.
        return new AABB(be.getBlockPos())
            .inflate(4, 0, 4)
            .expandTowards(0, 5, 0);
    }

}
