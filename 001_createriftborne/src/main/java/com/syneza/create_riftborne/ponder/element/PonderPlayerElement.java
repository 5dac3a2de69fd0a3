/*
 * A player figure for ponder scenes, drawn with the vanilla player model and the viewer's own skin
 * (the default skin when there is no local player). Instructions move it with moveTo; the figure
 * keeps the previous and current spot and yaw and blends between them by the partial tick, so one
 * move per tick reads as smooth motion. A tick without a move settles the blend. baby() draws the
 * child proportions and seated() puts the legs forward as when riding. reset puts the figure back
 * at its starting spot, so a replayed scene starts where it was built.
 */
package com.syneza.create_riftborne.ponder.element;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class PonderPlayerElement extends AnimatedSceneElementBase {

    /** Built on first draw; the model holds no per-figure state that survives a draw. */
    private static PlayerModel<LivingEntity> model;

    private final Vec3 startFeet;
    private final float startYaw;
    private Vec3 feet, prevFeet;
    private float yaw, prevYaw;
    /** Set by a move, cleared by the following tick; a tick without a move settles prev onto now. */
    private boolean moved;
    private boolean baby;
    private boolean seated;

    public PonderPlayerElement(Vec3 feet, float yaw) {
        this.startFeet = feet;
        this.startYaw = yaw;
        this.feet = this.prevFeet = feet;
        this.yaw = this.prevYaw = yaw;
    }

    public PonderPlayerElement baby() {
        this.baby = true;
        return this;
    }

    public PonderPlayerElement seated() {
        this.seated = true;
        return this;
    }

    public void moveTo(Vec3 feet) {
        moveTo(feet, this.yaw);
    }

    public void moveTo(Vec3 feet, float yaw) {
        this.prevFeet = this.feet;
        this.prevYaw = this.yaw;
        this.feet = feet;
        this.yaw = yaw;
        this.moved = true;
    }

    /** Feet position blended for the frame. */
    public Vec3 getPosition(float partialTicks) {
        return prevFeet.lerp(feet, partialTicks);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (!moved) {
            prevFeet = feet;
            prevYaw = yaw;
        }
        moved = false;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        feet = prevFeet = startFeet;
        yaw = prevYaw = startYaw;
        moved = false;
    }

    @Override
    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        if (fade <= 0.01f) return;
        Minecraft mc = Minecraft.getInstance();
        if (model == null) {
            ModelPart root = mc.getEntityModels().bakeLayer(ModelLayers.PLAYER);
            model = new PlayerModel<>(root, false);
        }
        ResourceLocation skin = mc.player != null ? mc.player.getSkin().texture() : DefaultPlayerSkin.getDefaultTexture();
        pose(model);

        Vec3 at = getPosition(pt);
        PoseStack ms = graphics.pose();
        ms.pushPose();
        ms.translate(at.x, at.y, at.z);
        ms.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(pt, prevYaw, yaw)));
        // Model space points down and is 24px tall with its origin at the head; flip and lift it
        // so the feet rest on the spot.
        ms.scale(-1f, -1f, 1f);
        ms.translate(0f, -1.501f, 0f);
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(skin));
        int color = (Mth.clamp((int) (fade * 255f), 0, 255) << 24) | 0xFFFFFF;
        model.renderToBuffer(ms, vc, 0xF000F0, OverlayTexture.NO_OVERLAY, color);
        ms.popPose();
    }

    /** A still standing pose, or legs forward and arms resting when seated. */
    private void pose(PlayerModel<LivingEntity> m) {
        m.young = baby;
        m.riding = seated;
        for (ModelPart part : new ModelPart[] {m.head, m.hat, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg})
            part.setRotation(0f, 0f, 0f);
        if (seated) {
            m.rightLeg.setRotation(-1.4f, 0.3f, 0.08f);
            m.leftLeg.setRotation(-1.4f, -0.3f, -0.08f);
            m.rightArm.xRot = -0.6f;
            m.leftArm.xRot = -0.6f;
        }
        m.jacket.copyFrom(m.body);
        m.rightSleeve.copyFrom(m.rightArm);
        m.leftSleeve.copyFrom(m.leftArm);
        m.rightPants.copyFrom(m.rightLeg);
        m.leftPants.copyFrom(m.leftLeg);
    }
}
