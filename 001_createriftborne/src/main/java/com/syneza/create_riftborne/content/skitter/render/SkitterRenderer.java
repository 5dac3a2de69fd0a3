/*
 * Draws the skitter mob each frame. The mob renderer draws the baked model and three layers, then
 * separately placed partial models (engine, display, hatches, pipes, auger, vent) are drawn inside
 * one shared pose that follows the body yaw, the crouch drops and a pivot about the engine point.
 * The private helpers each push, apply the same place, scale, centre and rotate steps, draw and
 * pop, so they leave that shared pose unchanged for the next one. While the pose is active, render
 * also writes the exhaust, mouth and vent world points onto the entity. It then draws line
 * markers, optional debug boxes and foot gizmos, and refreshes the outline helpers, with static
 * SkitterTuning values switching each group on or off.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterLayout;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.client.SkitterWindup;
import com.syneza.create_riftborne.content.skitter.client.StickLookMarker;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SkitterRenderer extends MobRenderer<Skitter, SkitterModel> {

    /** Native model sizes in px; each part is scaled by scale * 16 / native. */
    private static final double ENGINE_NATIVE = 16.4;
    /**
     * Each part's uniform scale is scale * 16 / native, so the tuning scale means whole blocks.
     * For example, an auger scale of 1.0 over 18 px gives 16 / 18, about 0.889.
     */
    private static final double AUGER_NATIVE = 18.0;
    private static final double HATCH_NATIVE = 16.0;
    private static final double VENT_NATIVE = 16.0;
    private static final double AUGER_SHAFT_NATIVE = 16.0;

    /**
     * The same texture is returned for every skitter, whatever its state.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/entity/skitter.png");

    /** Engine-hatch hinge in the model's 0..1 space. */
    private static final float HATCH_PIVOT_Y = 0.30625F;
    private static final float HATCH_PIVOT_Z = 0.23125F;

    /** Base shadow radius, used while the shadow perf setting is on. */
    private static final float BASE_SHADOW_RADIUS = 0.5F;

    /**
     * The 0.5 passed to the superclass is the base shadow radius that render sets to zero while
     * the shadow perf setting is off. The layers are added in order, and the living renderer runs
     * its layers in list order after the model.
     */
    public SkitterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SkitterModel(ctx.bakeLayer(SkitterModel.LAYER)), BASE_SHADOW_RADIUS);
        addLayer(new SkitterBaseLayer(this));
        addLayer(new SkitterMidLayer(this));
        addLayer(new SkitterCapLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(Skitter entity) {
        return TEXTURE;
    }

    /**
     * A docked skitter is always drawn, skipping the frustum cull; otherwise the
     * vanilla check applies.
     */
    @Override
    public boolean shouldRender(Skitter entity, net.minecraft.client.renderer.culling.Frustum frustum,
            double camX, double camY, double camZ) {
        // The docked check comes first, so the frustum and distance test in the superclass is not
        // run at all for a docked skitter.
        return entity.isDocked() || super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void render(Skitter entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // rotLerp takes the shortest angular path so the smoothed yaw doesn't spin the long way round.
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);

        // While docked, draw at the dock render point instead of the interpolated position.
        Vec3 dockRender = entity.dockRenderPoint(partialTick);
        // The pose origin is already at the interpolated entity position, so subtracting it moves
        // the origin to the dock point. No push is made here, so the shift also applies to
        // everything drawn later in this method.
        if (dockRender != null) {
            poseStack.translate(
                    dockRender.x - Mth.lerp(partialTick, entity.xOld, entity.getX()),
                    dockRender.y - Mth.lerp(partialTick, entity.yOld, entity.getY()),
                    dockRender.z - Mth.lerp(partialTick, entity.zOld, entity.getZ()));
        }

        // Dock tilt: rotate about a horizontal axis (from the body yaw) through dockPivotY.
        float dockPose = (float) entity.getDockPose(partialTick);
        // The small threshold keeps a near-zero dock pose from pushing a pose for no visible tilt.
        // This flag also decides the matching popPose further down and the tilt used for the debug
        // boxes.
        boolean docked = dockPose > 0.001F;
        if (docked) {
            float yawRad = bodyYaw * (float) (Math.PI / 180.0);
            // The tilt axis (cos yaw, 0, sin yaw) is horizontal and follows the body yaw. For
            // example, at yaw 90 the axis is about (0, 0, 1), so the skitter tilts about Z.
            float ax = (float) Math.cos(yawRad);
            float az = (float) Math.sin(yawRad);
            // getDockTilt is in degrees and is scaled by the dock pose. For example, a pose of 0.5
            // with a tilt of 20 gives 10 degrees, which is then turned into radians for
            // rotationAxis.
            float angle = (float) Math.toRadians(dockPose * entity.getDockTilt());
            poseStack.pushPose();
            // Translating up, rotating and translating back makes the tilt turn about a point at
            // height dockPivotY instead of the feet. This push stays open until the popPose after
            // the attached parts.
            poseStack.translate(0, SkitterTuning.dockPivotY, 0);
            poseStack.mulPose(new org.joml.Quaternionf().rotationAxis(angle, ax, 0f, az));
            poseStack.translate(0, -SkitterTuning.dockPivotY, 0);
        }

        // The shadow can be switched off by the perf setting.
        // The perf values are doubles used as on/off switches, with 0.5 as the cut-off throughout
        // the file.
        if (SkitterTuning.perfShadow < 0.5) {
            shadowRadius = 0;
        } else {
            shadowRadius = BASE_SHADOW_RADIUS;
        }

        // Model mesh and layers, only when the perf setting allows it.
        if (SkitterTuning.perfMesh >= 0.5) {
            // This draws the baked SkitterModel and the three layers added in the constructor,
            // under the dock tilt when that is active.
            super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        }
        // The shadow radius set above stays in place after render returns, since the shadow is
        // drawn afterwards.

        // Sleep, swim and windup crouch lower all attached parts together.
        float windupCharge = SkitterWindup.charge(entity);
        // Every term is in blocks: sleepDrop and windupCrouch are in pixels and divided by 16. For
        // example, a full sleep with sleepDrop 4 and no swim or windup lowers the parts by 0.25
        // blocks.
        double sleepDropBlk = entity.getSleep(partialTick) * SkitterTuning.sleepDrop / 16.0
                + entity.swimDropBlocks(partialTick)
                + windupCharge * SkitterTuning.windupCrouch / 16.0;

        // Body pivot angles in degrees: x = yaw, y = pitch, z = roll.
        Vector3f bodyPivot = SkitterBodyPose.pivotAngles(entity, partialTick);
        // The vector's components carry yaw, pitch and roll, not X, Y and Z positions.
        float pivotYawDeg = bodyPivot.x();
        float pivotPitchDeg = bodyPivot.y();
        float pivotRollDeg = bodyPivot.z();

        // augerSpin is in degrees and is passed to drawBodyPart as the gear's extra Y spin.
        float augerSpin = Mth.lerp(partialTick, entity.augerAngleO, entity.augerAngle);

        // Engine hatch opening, eased over 10 ticks; the hatch glow fades as it opens.
        float hatchTime = Mth.lerp(partialTick, entity.hatchTimeO, entity.hatchTime);
        // A quarter sine wave eases the hatch out. hatchTime 0 gives 0, 5 gives about 0.707, and
        // 10 gives a fully open 1.
        float hatchProgress = Mth.sin(hatchTime / 10.0F * (float) (Math.PI / 2));
        float hatchOpenRad = hatchProgress * (float) SkitterTuning.hatchMax;
        // The hatch glow alpha falls as the hatch opens. With full engine glow at hatchTime 5: (1
        // - 0.707) * 255 is about 74.7, which truncates to 74. The clamp keeps the value in the
        // 0..255 colour range.
        int mouthGlowA = Mth.clamp((int) ((1f - hatchProgress) * entity.engineGlow(partialTick) * 255f), 0, 255);

        // Attached parts follow the body yaw and pivot about the engine position.
        poseStack.pushPose();
        poseStack.translate(0.0, -sleepDropBlk, 0.0);
        // The 180 - yaw form is the same turn the living renderer gives the baked model, so the
        // parts face the same way as the body.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
        poseStack.translate(SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ);
        // The pivot rotations are applied about the engine point: translate to it, turn in yaw,
        // pitch, roll order, then translate back. The head, display, pipes and auger therefore
        // swing around the engine.
        poseStack.mulPose(Axis.YP.rotationDegrees(pivotYawDeg));
        poseStack.mulPose(Axis.XP.rotationDegrees(pivotPitchDeg));
        poseStack.mulPose(Axis.ZP.rotationDegrees(pivotRollDeg));
        poseStack.translate(-SkitterTuning.engineX, -SkitterTuning.engineY, -SkitterTuning.engineZ);

        // ---- engine body ----
        if (SkitterTuning.perfHead >= 0.5) {
            drawBodyPart(poseStack, buffers, packedLight,
                    RiftbornePartialModels.engineBody(entity.getHeadColor()),
                    SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                    SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                    ENGINE_NATIVE);
        }

        // Fuel fraction moves the display needle.
        PartialModel headDisplay =
                RiftbornePartialModels.headDisplay(entity.getHeadColor(), entity.isSprinting());
        int maxFuel = entity.maxFuel();
        // Pending fuel counts toward the needle, capped at the maximum. For example, max 100, fuel
        // 40 and pending 70 gives min(100, 110) = 100.
        int effFuel = Math.min(maxFuel, entity.getFuel() + entity.getPendingFuel());
        // A zero maximum leaves the needle at the start instead of dividing by zero. For example,
        // 50 of 200 gives a fraction of 0.25.
        float fuelFrac = maxFuel > 0 ? Mth.clamp(effFuel / (float) maxFuel, 0f, 1f) : 0f;
        // The needle offset is in pixels. drawDisplayPart divides it by 16 to get model units
        // along the display's X.
        double needleDx = SkitterTuning.needleStartPx + fuelFrac * SkitterTuning.needleTravelPx;

        // Display folds between its folded and deployed angles.
        float foldDeg = Mth.lerp(entity.getDisplayDeploy(partialTick), (float) SkitterTuning.displayFoldDeg,
                (float) SkitterTuning.displayDeployedDeg);
        if (SkitterTuning.perfHead >= 0.5) {
            drawDisplayPart(poseStack, buffers, packedLight, headDisplay,
                    RiftbornePartialModels.SKITTER_HEAD_DISPLAY_NEEDLE,
                    SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                    SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                    ENGINE_NATIVE, foldDeg, SkitterTuning.displayHingeX, SkitterTuning.displayHingeY,
                    SkitterTuning.displayHingeZ, (int) SkitterTuning.displayFoldAxis, needleDx);
        }

        // Unlike mouthGlowA, this alpha is not faded by the hatch opening, so the mouth heat stays
        // at full engine glow.
        int mouthFullA = Mth.clamp((int) (entity.engineGlow(partialTick) * 255f), 0, 255);

        // ---- engine hatch (cutout) ----
        if (SkitterTuning.perfHead >= 0.5) {
            // The solid hatch is drawn at alpha 255 with the entity's own light. Only the heat
            // passes below use full-bright light and a changing alpha.
            VertexConsumer engineCutout = buffers.getBuffer(RenderType.cutout());
            hatchPass(poseStack, engineCutout,
                    RiftbornePartialModels.SKITTER_ENGINE_HATCH, false,
                    packedLight, 255, SkitterTuning.engineX, SkitterTuning.engineY,
                    SkitterTuning.engineZ, SkitterTuning.engineScale, SkitterTuning.engineYaw,
                    SkitterTuning.enginePitch, hatchOpenRad, ENGINE_NATIVE);
        }

        // ---- pipes and outlets with their pulse and heat overlays ----
        drawEnginePipes(poseStack, buffers, packedLight, entity, partialTick);

        // ---- hatch and mouth heat (translucent, full bright) ----
        if (mouthGlowA > 0 && SkitterTuning.perfGlow >= 0.5) {
            VertexConsumer emissive = buffers.getBuffer(RenderType.translucent());
            boolean hot = entity.isSprinting();
            PartialModel hatchHeat = hot
                    ? RiftbornePartialModels.SKITTER_ENGINE_HATCH_SUPERHEAT
                    : RiftbornePartialModels.SKITTER_ENGINE_HATCH_HEAT;
            PartialModel hatchTopHeat = hot
                    ? RiftbornePartialModels.SKITTER_ENGINE_HATCH_TOP_SUPERHEAT
                    : RiftbornePartialModels.SKITTER_ENGINE_HATCH_TOP_HEAT;
            hatchPass(poseStack, emissive, hatchHeat, true, LightTexture.FULL_BRIGHT,
                    mouthGlowA, SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                    SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                    hatchOpenRad, ENGINE_NATIVE);
            // The zero centre, unit pulse scale and zero turn make pipePass add no pulse or turn,
            // so the top heat sits exactly on the engine transform.
            pipePass(poseStack, emissive, hatchTopHeat, true, LightTexture.FULL_BRIGHT,
                    mouthGlowA, SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                    SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                    0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f);
        }
        if (mouthFullA > 0 && SkitterTuning.perfGlow >= 0.5) {
            VertexConsumer pipeEmissive = buffers.getBuffer(RenderType.translucent());
            PartialModel mouthHeat = entity.isSprinting()
                    ? RiftbornePartialModels.SKITTER_ENGINE_MOUTH_SUPERHEAT
                    : RiftbornePartialModels.SKITTER_ENGINE_MOUTH_HEAT;
            pipePass(poseStack, pipeEmissive, mouthHeat, true, LightTexture.FULL_BRIGHT,
                    mouthFullA, SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                    SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                    0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f);
        }

        // Exhaust, mouth and vent points are taken with the engine transform in place.
        captureExhaustPositions(poseStack, entity);

        // ---- auger and its spinning gear ----
        if (SkitterTuning.perfAuger >= 0.5) {
            drawBodyPart(poseStack, buffers, packedLight,
                    RiftbornePartialModels.SKITTER_AUGER,
                    SkitterTuning.augerX, SkitterTuning.augerY, SkitterTuning.augerZ,
                    SkitterTuning.augerScale, SkitterTuning.augerYaw, SkitterTuning.augerPitch,
                    AUGER_NATIVE);
            // The gear uses the same placement as the auger. It adds augerSpin as a Y spin about
            // the part's centre, after its yaw and pitch.
            drawBodyPart(poseStack, buffers, packedLight,
                    RiftbornePartialModels.augerGear(entity.getGearColor()),
                    SkitterTuning.augerX, SkitterTuning.augerY, SkitterTuning.augerZ,
                    SkitterTuning.augerScale, SkitterTuning.augerYaw, SkitterTuning.augerPitch,
                    augerSpin, AUGER_NATIVE);
        }

        // ---- hatches: open while itemHatchOpenTicks runs; side hatch mirrored to both flanks ----
        PartialModel hatchModel = entity.itemHatchOpenTicks > 0
                ? RiftbornePartialModels.SKITTER_HATCH_OPEN
                : RiftbornePartialModels.SKITTER_HATCH;
        if (SkitterTuning.perfHatches >= 0.5) {
            drawBodyPart(poseStack, buffers, packedLight, hatchModel,
                    SkitterTuning.hatchX, SkitterTuning.hatchY, SkitterTuning.hatchZ,
                    SkitterTuning.hatchScale, SkitterTuning.hatchYaw, SkitterTuning.hatchPitch,
                    HATCH_NATIVE);
            // Negating X and yaw mirrors only the placement across the body's centre plane. The
            // mesh itself is not flipped, since the scale stays positive.
            drawBodyPart(poseStack, buffers, packedLight, hatchModel,
                    -SkitterTuning.hatchX, SkitterTuning.hatchY, SkitterTuning.hatchZ,
                    SkitterTuning.hatchScale, -SkitterTuning.hatchYaw, SkitterTuning.hatchPitch,
                    HATCH_NATIVE);
            drawBodyPart(poseStack, buffers, packedLight,
                    RiftbornePartialModels.SKITTER_REAR_HATCH,
                    SkitterTuning.rearHatchX, SkitterTuning.rearHatchY, SkitterTuning.rearHatchZ,
                    SkitterTuning.rearHatchScale, SkitterTuning.rearHatchYaw,
                    SkitterTuning.rearHatchPitch, HATCH_NATIVE);
        }

        // ---- auger shaft and vent ----
        if (SkitterTuning.perfTail >= 0.5) {
            drawBodyPart(poseStack, buffers, packedLight,
                    RiftbornePartialModels.augerShaft(entity.getShaftColor()),
                    SkitterTuning.augerShaftX, SkitterTuning.augerShaftY, SkitterTuning.augerShaftZ,
                    SkitterTuning.augerShaftScale, SkitterTuning.augerShaftYaw, SkitterTuning.augerShaftPitch,
                    AUGER_SHAFT_NATIVE);

            drawBodyPart(poseStack, buffers, packedLight,
                    RiftbornePartialModels.SKITTER_VENT,
                    SkitterTuning.ventX, SkitterTuning.ventY, SkitterTuning.ventZ,
                    SkitterTuning.ventScale, SkitterTuning.ventYaw, SkitterTuning.ventPitch,
                    VENT_NATIVE);
        }

        // This closes the attached-part pose. Code after it works in the dock-shifted and tilted
        // entity space, without the crouch drop or pivot.
        poseStack.popPose();

        // Close the dock tilt.
        if (docked) {
            // This matches the push made for the dock tilt. The docked flag guarantees the push
            // and pop always pair up.
            poseStack.popPose();
        }

        // ---- line markers ----
        VertexConsumer vc = buffers.getBuffer(RenderType.lines());
        double ix = Mth.lerp(partialTick, entity.xOld, entity.getX());
        double iy = Mth.lerp(partialTick, entity.yOld, entity.getY());
        double iz = Mth.lerp(partialTick, entity.zOld, entity.getZ());
        // The marker gets the interpolated position as well as the pose, and is drawn after the
        // part pose is closed.
        StickLookMarker.render(poseStack, vc, ix, iy, iz);

        // ---- debug hitbox boxes, turned with the body yaw ----
        if (SkitterTuning.debugHits >= 0.5) {
            // The dock tilt was popped above, so it is rebuilt here with the same pivot and axis.
            // The debug boxes then lean with the docked body.
            if (docked) {
                float dbgYawRad = bodyYaw * (float) (Math.PI / 180.0);
                poseStack.pushPose();
                poseStack.translate(0, SkitterTuning.dockPivotY, 0);
                poseStack.mulPose(new org.joml.Quaternionf().rotationAxis(
                        (float) Math.toRadians(dockPose * entity.getDockTilt()),
                        (float) Math.cos(dbgYawRad), 0f, (float) Math.sin(dbgYawRad)));
                poseStack.translate(0, -SkitterTuning.dockPivotY, 0);
            }
            // The boxes turn with the raw yBodyRot, without partial-tick smoothing or the 180 -
            // yaw offset used for the parts.
            double tcos = Math.cos(Math.toRadians(entity.yBodyRot));
            double tsin = Math.sin(Math.toRadians(entity.yBodyRot));

            // engine (orange)
            drawOrientedBox(poseStack, vc, tcos, tsin,
                    SkitterTuning.engHitX, SkitterTuning.engHitY - sleepDropBlk, SkitterTuning.engHitZ,
                    SkitterTuning.engHitSize, SkitterTuning.engHitSize, SkitterTuning.engHitSize,
                    0, 0, 0, 1f, 0.55f, 0f);

            // hatch triggers (blue), mirrored left and right
            double thz = SkitterTuning.hatchTriggerFwd();
            double tside = SkitterTuning.hatchTriggerSide();
            // The second trigger mirrors the first: the side offset, yaw and roll are negated,
            // while pitch and height are kept.
            drawOrientedBox(poseStack, vc, tcos, tsin, tside, SkitterTuning.hatchHitY - sleepDropBlk, thz,
                    SkitterTuning.hatchHitW, SkitterTuning.hatchHitH, SkitterTuning.hatchHitD,
                    SkitterTuning.hatchHitYaw, SkitterTuning.hatchHitPitch, SkitterTuning.hatchHitRoll,
                    0.2f, 0.7f, 1f);
            drawOrientedBox(poseStack, vc, tcos, tsin, -tside, SkitterTuning.hatchHitY - sleepDropBlk, thz,
                    SkitterTuning.hatchHitW, SkitterTuning.hatchHitH, SkitterTuning.hatchHitD,
                    -SkitterTuning.hatchHitYaw, SkitterTuning.hatchHitPitch, -SkitterTuning.hatchHitRoll,
                    0.2f, 0.7f, 1f);

            // auger shaft (green)
            drawOrientedBox(poseStack, vc, tcos, tsin, SkitterTuning.shaftHitX, SkitterTuning.shaftHitY - sleepDropBlk, SkitterTuning.shaftHitZ,
                    SkitterTuning.shaftHitSize, SkitterTuning.shaftHitSize, SkitterTuning.shaftHitSize,
                    0, 0, 0, 0.3f, 1f, 0.3f);

            // auger cog (magenta)
            drawOrientedBox(poseStack, vc, tcos, tsin, SkitterTuning.cogHitX, SkitterTuning.cogHitY - sleepDropBlk, SkitterTuning.cogHitZ,
                    SkitterTuning.cogHitW, SkitterTuning.cogHitH, SkitterTuning.cogHitD, 0, 0, 0,
                    1f, 0.3f, 1f);
            // This closes the tilt rebuilt for the debug boxes, so the pose stack is balanced
            // before the outline updates.
            if (docked) {
                poseStack.popPose();
            }
        }

        // The dye and leg outlines are refreshed every frame except while docked. The hatch
        // outline below is refreshed either way.
        if (!entity.isDocked()) {
            SkitterDyeOutlines.update(entity);
            SkitterLegOutlines.update(entity);
        }
        SkitterHatchOutline.update(entity);

        // Everything below is foot debug only. The outline updates above run before this return,
        // so they happen whatever the setting.
        if (SkitterTuning.debugFeet < 0.5) {
            return;
        }

        // ---- per-leg foot debug: box at each foot colored by stretch, plus a hip-to-foot line ----
        SkitterGait gait = SkitterGait.forEntity(entity);
        // The hip offsets are turned by the raw body yaw with the same (cos, sin) pattern that
        // boxCorners uses.
        double yaw = Math.toRadians(entity.yBodyRot);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        for (int i = 0; i < gait.legCount(); i++) {
            Vec3 foot = gait.foot(i, partialTick);
            float s = (float) gait.stretch(i);
            // The stretch sets red and green directly. For example, a stretch of 0.25 gives (0.25,
            // 0.75, 0), mostly green.
            float r = s;            // green at no stretch, red at full stretch
            float g = 1f - s;
            float b = 0f;

            // box at the foot (render-space offset = world - interpolated position)
            poseStack.pushPose();
            // Foot positions are in world space. Subtracting the interpolated entity position puts
            // them relative to the pose origin.
            poseStack.translate(foot.x - ix, foot.y - iy, foot.z - iz);
            LevelRenderer.renderLineBox(poseStack, vc,
                    new AABB(-0.12, -0.12, -0.12, 0.12, 0.12, 0.12), r, g, b, 1f);
            poseStack.popPose();

            // hip to foot line
            double hx = SkitterLayout.sx(i) * SkitterTuning.hipXblk();
            double hz = SkitterLayout.sz(i) * SkitterTuning.hipZblk();
            double hipX = ix + (hx * cos - hz * sin);
            double hipZ = iz + (hx * sin + hz * cos);
            // The hip and foot are both converted back to offsets from the interpolated position
            // before drawing, matching the foot box above.
            double hipY = iy + SkitterTuning.hipHeight();
            line(poseStack, vc,
                    hipX - ix, hipY - iy, hipZ - iz,
                    foot.x - ix, foot.y - iy, foot.z - iz, r, g, b);
        }
    }

    /** Draws a partial model with no extra spin. */
    private static void drawBodyPart(PoseStack ps, MultiBufferSource bufferSource,
                                     int packedLight, PartialModel model,
                                     double ox, double oy, double oz, double scale,
                                     double yaw, double pitch, double nativeMax) {
        // Passing a spin of 0 applies the identity Y rotation, so the part gets only its tuned yaw
        // and pitch.
        drawBodyPart(ps, bufferSource, packedLight, model, ox, oy, oz, scale, yaw, pitch, 0f, nativeMax);
    }

    /** Draws a partial model at (ox, oy, oz), scaled from its native size, rotated by yaw, pitch
     *  and an extra Y spin about its center, into the cutout buffer. */
    private static void drawBodyPart(PoseStack ps, MultiBufferSource bufferSource,
                                     int packedLight, PartialModel model,
                                     double ox, double oy, double oz, double scale,
                                     double yaw, double pitch, float spinDeg,
                                     double nativeMax) {
        ps.pushPose();
        ps.translate(ox, oy, oz);
        // For example, an engine scale of 1.0 over a native 16.4 px gives 16 / 16.4, about 0.976.
        float s = (float)(scale * 16.0 / nativeMax);
        ps.scale(s, s, s);
        // Lifting by 0.5 after scaling, then moving by -0.5 on all axes, centres the rotations on
        // the model's middle. Unrotated, (ox, oy, oz) lands at the bottom centre of the model's
        // unit box.
        ps.translate(0, 0.5f, 0);
        ps.mulPose(Axis.YP.rotationDegrees((float) yaw));
        ps.mulPose(Axis.XP.rotationDegrees((float) pitch));
        // The spin is applied after yaw and pitch, so the part turns about its own tilted Y axis.
        ps.mulPose(Axis.YP.rotationDegrees(spinDeg));
        ps.translate(-0.5f, -0.5f, -0.5f);
        // The partial model is drawn with an air block state, with the given light, into the
        // cutout buffer.
        CachedBuffers.partial(model, Blocks.AIR.defaultBlockState())
                .light(packedLight).renderInto(ps, bufferSource.getBuffer(RenderType.cutout()));
        ps.popPose();
    }

    /** Draws the display folded about its hinge (px) on the given axis, and the needle
     *  shifted along X by needleOffsetPx. */
    private static void drawDisplayPart(PoseStack ps, MultiBufferSource bufferSource,
                                        int packedLight, PartialModel model, PartialModel needleModel,
                                        double ox, double oy, double oz, double scale,
                                        double yaw, double pitch, double nativeMax,
                                        float foldDeg, double hingeXpx, double hingeYpx, double hingeZpx,
                                        int axis, double needleOffsetPx) {
        // This repeats the drawBodyPart placement. The fold and needle offset are then added in
        // the display's own 0..1 model space.
        ps.pushPose();
        ps.translate(ox, oy, oz);
        float s = (float)(scale * 16.0 / nativeMax);
        ps.scale(s, s, s);
        ps.translate(0, 0.5f, 0);
        ps.mulPose(Axis.YP.rotationDegrees((float) yaw));
        ps.mulPose(Axis.XP.rotationDegrees((float) pitch));
        ps.translate(-0.5f, -0.5f, -0.5f);
        // The hinge is given in pixels and divided by 16 into model units. For example, 8 px
        // becomes 0.5, the model's middle.
        float hx = (float) (hingeXpx / 16.0);
        float hy = (float) (hingeYpx / 16.0);
        float hz = (float) (hingeZpx / 16.0);
        ps.translate(hx, hy, hz);
        // Axis code 0 is X and 1 is Y. Any other value, including out-of-range codes, falls
        // through to Z.
        var foldAxis = axis == 0 ? Axis.XP : axis == 1 ? Axis.YP : Axis.ZP;
        ps.mulPose(foldAxis.rotationDegrees(foldDeg));
        ps.translate(-hx, -hy, -hz);

        var cutout = bufferSource.getBuffer(RenderType.cutout());
        CachedBuffers.partial(model, Blocks.AIR.defaultBlockState())
                .light(packedLight).renderInto(ps, cutout);

        // The needle is drawn inside the fold's pose, so it folds with the display. The nested
        // push keeps its X offset from leaking into later draws.
        ps.pushPose();
        ps.translate(needleOffsetPx / 16.0, 0, 0);
        CachedBuffers.partial(needleModel, Blocks.AIR.defaultBlockState())
                .light(packedLight).renderInto(ps, cutout);
        ps.popPose();
        ps.popPose();
    }

    /** Draws an engine-hatch part opened by openRad about the hatch hinge
     *  ({@link #HATCH_PIVOT_Y}, {@link #HATCH_PIVOT_Z}); glow parts skip diffuse shading. */
    private static void hatchPass(PoseStack ps, VertexConsumer vc, PartialModel model,
                                  boolean glow, int light, int alpha,
                                  double ox, double oy, double oz, double scale, double yaw,
                                  double pitch, float openRad, double nativeMax) {
        // This uses the same placement steps as drawBodyPart, but draws into a caller-given
        // VertexConsumer, so the solid and heat passes can use different buffers.
        ps.pushPose();
        ps.translate(ox, oy, oz);
        float s = (float)(scale * 16.0 / nativeMax);
        ps.scale(s, s, s);
        ps.translate(0, 0.5f, 0);
        ps.mulPose(Axis.YP.rotationDegrees((float) yaw));
        ps.mulPose(Axis.XP.rotationDegrees((float) pitch));
        ps.translate(-0.5f, -0.5f, -0.5f);
        // Open about the hinge; negative X rotation.
        ps.translate(0, HATCH_PIVOT_Y, HATCH_PIVOT_Z);
        // openRad is in radians. With hatchMax as the full opening, a progress of 0.5 gives half
        // of hatchMax.
        ps.mulPose(Axis.XP.rotation(-openRad));
        ps.translate(0, -HATCH_PIVOT_Y, -HATCH_PIVOT_Z);
        SuperByteBuffer buffer = CachedBuffers.partial(model, Blocks.AIR.defaultBlockState())
                .light(light).color(255, 255, 255, alpha);
        // Disabling diffuse shading lets full-bright heat parts glow evenly, without being
        // darkened by face direction.
        if (glow) buffer.disableDiffuse();
        buffer.renderInto(ps, vc);
        ps.popPose();
    }

    /** Draws the two pipes and two outlets with a clipped sine pulse scaled by the engine glow;
     *  the outlets pulse with a phase offset and are turned outward by 7.5 degrees. */
    private static void drawEnginePipes(PoseStack ps, MultiBufferSource buffers, int packedLight,
                                        Skitter entity, float partialTick) {
        float glow = entity.engineGlow(partialTick);
        // Render time is in ticks. Dividing by 20 gives seconds, and * 7 gives the pulse phase in
        // radians, one cycle about every 0.9 seconds.
        float time = AnimationTickHolder.getRenderTime(entity.level());
        float seconds = time / 20f;
        double pulseTime = seconds * 7.0;
        double clipAt = 0.65;
        // The pulse amplitude grows with the engine glow, so a cold engine (glow 0) shows no pulse
        // and a scale of exactly 1.
        float pulseStrength = 0.03f * glow;
        float pipePulse = pulseStrength * 1.1f;
        // max(sin + 0.65, 0) - 0.65 equals sin until sin drops below -0.65, where it holds at
        // -0.65. With full glow the pipes range from about 0.979 to 1.033 in scale.
        float pipePulseScale = 1.0f + (float)((Math.max(Math.sin(pulseTime) + clipAt, 0) - clipAt) * pipePulse);
        double outletPhase = 1.15;
        // The outlets use the same clipped wave, 1.15 radians behind the pipes and without the 1.1
        // boost.
        float outletPulseScale = 1.0f + (float)((Math.max(Math.sin(pulseTime - outletPhase) + clipAt, 0) - clipAt) * pulseStrength);
        float outletYawRadiansValue = (float) Math.toRadians(7.5);
        // Pulse centers of the right/left pipes and the outlet turn axes, in model 0..1 space.
        float pcrX = 0.875f, pcrY = 0.625f, pcrZ = 0.5f;
        float pclX = 0.125f, pclY = 0.625f, pclZ = 0.5f;
        float orrX = 0.85f, orrY = 0.6375f, orrZ = 0.6875f;
        float orlX = 0.1375f, orlY = 0.6375f, orlZ = 0.6875f;

        // A heat model is chosen only while glow is positive. drawPipe skips the heat pass on the
        // same glow test, so the null is never drawn.
        drawPipe(ps, buffers, packedLight, RiftbornePartialModels.SKITTER_ENGINE_PIPE_R,
                glow > 0f ? (entity.isSprinting() ? RiftbornePartialModels.SKITTER_ENGINE_PIPE_R_SUPERHEAT : RiftbornePartialModels.SKITTER_ENGINE_PIPE_R_HEAT) : null,
                SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                pcrX, pcrY, pcrZ, pipePulseScale, 0, 0, 0, 0, glow);
        drawPipe(ps, buffers, packedLight, RiftbornePartialModels.SKITTER_ENGINE_PIPE_L,
                glow > 0f ? (entity.isSprinting() ? RiftbornePartialModels.SKITTER_ENGINE_PIPE_L_SUPERHEAT : RiftbornePartialModels.SKITTER_ENGINE_PIPE_L_HEAT) : null,
                SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                pclX, pclY, pclZ, pipePulseScale, 0, 0, 0, 0, glow);

        drawPipe(ps, buffers, packedLight, RiftbornePartialModels.SKITTER_ENGINE_OUTLET_R,
                glow > 0f ? (entity.isSprinting() ? RiftbornePartialModels.SKITTER_ENGINE_OUTLET_R_SUPERHEAT : RiftbornePartialModels.SKITTER_ENGINE_OUTLET_R_HEAT) : null,
                SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                pcrX, pcrY, pcrZ, outletPulseScale, orrX, orrY, orrZ, -outletYawRadiansValue, glow);
        drawPipe(ps, buffers, packedLight, RiftbornePartialModels.SKITTER_ENGINE_OUTLET_L,
                glow > 0f ? (entity.isSprinting() ? RiftbornePartialModels.SKITTER_ENGINE_OUTLET_L_SUPERHEAT : RiftbornePartialModels.SKITTER_ENGINE_OUTLET_L_HEAT) : null,
                SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ,
                SkitterTuning.engineScale, SkitterTuning.engineYaw, SkitterTuning.enginePitch,
                pclX, pclY, pclZ, outletPulseScale, orlX, orlY, orlZ, outletYawRadiansValue, glow);
    }

    /** Draws one pipe part (cutout) and, while glowing, its heat overlay (translucent, full bright). */
    private static void drawPipe(PoseStack ps, MultiBufferSource buffers, int packedLight,
                                 PartialModel base, PartialModel heat, double ox, double oy,
                                 double oz, double scale, double yaw, double pitch, float cx,
                                 float cy, float cz, float pulseScale, float yawAxisX,
                                 float yawAxisY, float yawAxisZ, float yawRadians, float glow) {
        // The base pass is at full alpha with the entity's light. The perf switch only hides the
        // solid part and leaves the heat overlay to its own check.
        if (SkitterTuning.perfPipes >= 0.5) {
            pipePass(ps, buffers.getBuffer(RenderType.cutout()), base, false, packedLight, 255,
                    ox, oy, oz, scale, yaw, pitch, cx, cy, cz, pulseScale, yawAxisX, yawAxisY,
                    yawAxisZ, yawRadians);
        }
        if (glow > 0f && SkitterTuning.perfGlow >= 0.5) {
            // The overlay alpha follows the glow. For example, a glow of 0.5 gives 127 after
            // truncation.
            int a = Mth.clamp((int)(glow * 255f), 0, 255);
            pipePass(ps, buffers.getBuffer(RenderType.translucent()), heat, true,
                    LightTexture.FULL_BRIGHT, a, ox, oy, oz, scale, yaw, pitch, cx, cy, cz,
                    pulseScale, yawAxisX, yawAxisY, yawAxisZ, yawRadians);
        }
    }

    /** Draws an engine part scaled by pulseScale about (cx, cy, cz) and, if yawRadians is
     *  non-zero, turned about a Y axis through (yawAxisX, yawAxisY, yawAxisZ). */
    private static void pipePass(PoseStack ps, VertexConsumer vc, PartialModel model, boolean glow,
                                 int light, int alpha, double ox, double oy, double oz, double scale,
                                 double yaw, double pitch, float cx, float cy, float cz,
                                 float pulseScale, float yawAxisX, float yawAxisY, float yawAxisZ,
                                 float yawRadians) {
        ps.pushPose();
        ps.translate(ox, oy, oz);
        // The scale always divides by the engine's 16.4 px native size rather than taking a
        // nativeMax, so placements match drawBodyPart only for engine-sized parts.
        float s = (float)(scale * 16.0 / ENGINE_NATIVE);
        ps.scale(s, s, s);
        ps.translate(0, 0.5f, 0);
        ps.mulPose(Axis.YP.rotationDegrees((float) yaw));
        ps.mulPose(Axis.XP.rotationDegrees((float) pitch));
        ps.translate(-0.5f, -0.5f, -0.5f);
        // The pulse scaling is done about (cx, cy, cz) in model units, so that point stays fixed
        // while the part swells around it.
        ps.translate(cx, cy, cz);
        ps.scale(pulseScale, pulseScale, pulseScale);
        ps.translate(-cx, -cy, -cz);
        // The turn is skipped for a zero angle, which the pipes, hatch top heat and mouth heat all
        // pass.
        if (yawRadians != 0f) {
            ps.translate(yawAxisX, yawAxisY, yawAxisZ);
            ps.mulPose(Axis.YP.rotation(yawRadians));
            ps.translate(-yawAxisX, -yawAxisY, -yawAxisZ);
        }
        SuperByteBuffer buffer = CachedBuffers.partial(model, Blocks.AIR.defaultBlockState())
                .light(light).color(255, 255, 255, alpha);
        if (glow) buffer.disableDiffuse();
        buffer.renderInto(ps, vc);
        ps.popPose();
    }

    /** Stores the world positions of the two exhausts, the mouth and the vent on the entity. */
    private void captureExhaustPositions(PoseStack ps, Skitter entity) {
        // The entity pose stack is relative to the camera, so adding the camera position turns
        // pose-space points into world coordinates.
        Vec3 cam = net.minecraft.client.Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // The points are given in the engine's 0..1 box. The exhausts sit at opposite X edges of
        // the same height and depth.
        entity.exhaustA  = enginePointWorld(ps, cam, 0.0f, 0.6875f, 1.0f, 0);
        entity.exhaustB  = enginePointWorld(ps, cam, 1.0f, 0.6875f, 1.0f, 0);
        // The extra 180-degree yaw turns the mouth point about the model's centre. For example, Z
        // 0.93125 ends up where unturned Z 0.06875 would, with X 0.5 unchanged.
        entity.mouthPos  = enginePointWorld(ps, cam, 0.5f, 0.375f, 0.93125f, 180);
        // The vent point is the top centre of the vent's unit box.
        entity.ventPos = ventPointWorld(ps, cam, 0.5f, 1.0f, 0.5f);
    }

    /** World-space point at vent-local coords (0..1), through the vent transform. */
    private static Vec3 ventPointWorld(PoseStack ps, Vec3 cam, float lx, float ly, float lz) {
        ps.pushPose();
        // These steps copy the vent placement from drawBodyPart, so the point stays glued to the
        // drawn vent. Both must be changed together.
        ps.translate(SkitterTuning.ventX, SkitterTuning.ventY, SkitterTuning.ventZ);
        float s = (float)(SkitterTuning.ventScale * 16.0 / VENT_NATIVE);
        ps.scale(s, s, s);
        ps.translate(0, 0.5f, 0);
        ps.mulPose(Axis.YP.rotationDegrees((float) SkitterTuning.ventYaw));
        ps.mulPose(Axis.XP.rotationDegrees((float) SkitterTuning.ventPitch));
        ps.translate(-0.5f, -0.5f, -0.5f);
        ps.translate(lx, ly, lz);
        org.joml.Vector3f o = new org.joml.Vector3f();
        // Transforming the zero vector gives the pose's translation, which is the local point in
        // camera-relative space.
        ps.last().pose().transformPosition(o);
        ps.popPose();
        return new Vec3(cam.x + o.x, cam.y + o.y, cam.z + o.z);
    }

    /** World-space point at engine-local coords (0..1), through the engine transform
     *  with extraYaw degrees added to the engine yaw. */
    private static Vec3 enginePointWorld(PoseStack ps, Vec3 cam, float lx, float ly, float lz,
                                         double extraYaw) {
        ps.pushPose();
        // This copies the engine placement used by the engine draws, with extraYaw added to the
        // tuned yaw before the pitch.
        ps.translate(SkitterTuning.engineX, SkitterTuning.engineY, SkitterTuning.engineZ);
        float s = (float)(SkitterTuning.engineScale * 16.0 / ENGINE_NATIVE);
        ps.scale(s, s, s);
        ps.translate(0, 0.5f, 0);
        ps.mulPose(Axis.YP.rotationDegrees((float)(SkitterTuning.engineYaw + extraYaw)));
        ps.mulPose(Axis.XP.rotationDegrees((float) SkitterTuning.enginePitch));
        ps.translate(-0.5f, -0.5f, -0.5f);
        ps.translate(lx, ly, lz);
        org.joml.Vector3f o = new org.joml.Vector3f();
        ps.last().pose().transformPosition(o);
        ps.popPose();
        return new Vec3(cam.x + o.x, cam.y + o.y, cam.z + o.z);
    }

    /** Oriented wireframe box with full alpha. */
    private static void drawOrientedBox(PoseStack ps, VertexConsumer vc,
                                        double cos, double sin,
                                        double cx, double cyBottom, double cz,
                                        double sizeX, double sizeY, double sizeZ,
                                        double localYawDeg, double localPitchDeg, double localRollDeg,
                                        float r, float g, float b) {
        // This overload only adds an alpha of 1.
        drawOrientedBox(ps, vc, cos, sin, cx, cyBottom, cz, sizeX, sizeY, sizeZ,
                localYawDeg, localPitchDeg, localRollDeg, r, g, b, 1f);
    }

    /** Draws the 12 edges of an oriented box as debug lines. */
    private static void drawOrientedBox(PoseStack ps, VertexConsumer vc,
                                        double cos, double sin,
                                        double cx, double cyBottom, double cz,
                                        double sizeX, double sizeY, double sizeZ,
                                        double localYawDeg, double localPitchDeg, double localRollDeg,
                                        float r, float g, float b, float alpha) {
        double[][] c = boxCorners(cos, sin, cx, cyBottom, cz, sizeX, sizeY, sizeZ,
                localYawDeg, localPitchDeg, localRollDeg);
        // Connect the edges of the cube: pairs of corners that differ in exactly one bit.
        for (int a = 0; a < 8; a++) {
            for (int bit = 1; bit <= 4; bit <<= 1) {
                int d = a ^ bit;
                if (d > a) {
                    line(ps, vc, c[a][0], c[a][1], c[a][2], c[d][0], c[d][1], c[d][2], r, g, b, alpha);
                }
            }
        }
    }

    /** Eight box corners: rolled, pitched and yawed locally, offset by (cx, cz), then rotated
     *  by the body (cos, sin). Index is xi * 4 + yi * 2 + zi. */
    private static double[][] boxCorners(double cos, double sin,
                                  double cx, double cyBottom, double cz,
                                  double sizeX, double sizeY, double sizeZ,
                                  double localYawDeg, double localPitchDeg, double localRollDeg) {
        // The box is centred on X and Z, but its Y starts at cyBottom, so the centre sits half a
        // height above it.
        double hx = sizeX / 2.0;
        double hy = sizeY / 2.0;
        double hz = sizeZ / 2.0;
        double cyCenter = cyBottom + hy;
        double yawL = Math.toRadians(localYawDeg);
        double pitchL = Math.toRadians(localPitchDeg);
        double rollL = Math.toRadians(localRollDeg);
        double cY = Math.cos(yawL), sY = Math.sin(yawL);
        double cP = Math.cos(pitchL), sP = Math.sin(pitchL);
        double cR = Math.cos(rollL), sR = Math.sin(rollL);
        double[][] c = new double[8][];
        for (int xi = 0; xi < 2; xi++) {
            for (int yi = 0; yi < 2; yi++) {
                for (int zi = 0; zi < 2; zi++) {
                    double ox = xi == 0 ? -hx : hx;
                    double oy = yi == 0 ? -hy : hy;
                    double oz = zi == 0 ? -hz : hz;
                    // The order is roll about Z, then pitch about X, then the local yaw about Y.
                    // Each step feeds the rotated values into the next.
                    double xr = ox * cR - oy * sR;
                    double yr = ox * sR + oy * cR;
                    double y1 = yr * cP - oz * sP;
                    double z1 = yr * sP + oz * cP;
                    double lx = xr * cY + z1 * sY;
                    double lz = -xr * sY + z1 * cY;
                    // The local offset (cx, cz) is added before the body rotation, so the box
                    // orbits the entity origin with the body yaw instead of turning only in place.
                    double px = cx + lx;
                    double pz = cz + lz;
                    // The body rotation changes only X and Z. Y is the centre height plus the
                    // pitched and rolled offset.
                    c[(xi * 4) + (yi * 2) + zi] = new double[]{px * cos - pz * sin, cyCenter + y1, px * sin + pz * cos};
                }
            }
        }
        return c;
    }

    /** Draws one line segment with full alpha. */
    private static void line(PoseStack ps, VertexConsumer vc,
                             double x1, double y1, double z1, double x2, double y2, double z2,
                             float r, float g, float b) {
        // This overload only adds an alpha of 1.
        line(ps, vc, x1, y1, z1, x2, y2, z2, r, g, b, 1f);
    }

    /** Draws one line segment with its direction as the normal; zero-length segments are skipped. */
    private static void line(PoseStack ps, VertexConsumer vc,
                             double x1, double y1, double z1, double x2, double y2, double z2,
                             float r, float g, float b, float alpha) {
        PoseStack.Pose pose = ps.last();
        // The segment's direction becomes the vertex normal, which line render types read as the
        // line's direction.
        float nx = (float)(x2 - x1);
        float ny = (float)(y2 - y1);
        float nz = (float)(z2 - z1);
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Segments shorter than 1e-5 are dropped, since normalizing their direction would divide
        // by nearly zero.
        if (len < 1e-5f) {
            return;
        }
        nx /= len;
        ny /= len;
        nz /= len;
        // Both ends get the same colour and normal and are transformed by the current pose. Each
        // call adds one two-vertex line to the buffer.
        vc.addVertex(pose.pose(), (float) x1, (float) y1, (float) z1).setColor(r, g, b, alpha)
                .setNormal(pose, nx, ny, nz);
        vc.addVertex(pose.pose(), (float) x2, (float) y2, (float) z2).setColor(r, g, b, alpha)
                .setNormal(pose, nx, ny, nz);
    }
}
