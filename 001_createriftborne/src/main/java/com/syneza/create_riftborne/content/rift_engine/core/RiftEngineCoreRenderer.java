package com.syneza.create_riftborne.content.rift_engine.core;

import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.content.rift_engine.ProjectorOrbParticles;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.syneza.create_riftborne.ponder.element.PonderOrbStandIn;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class RiftEngineCoreRenderer implements BlockEntityRenderer<RiftEngineCoreBlockEntity> {

    /** Idle ring spin (rad per render tick) added to the kinetic angle, so the rings move even at rest. */
    private static final float IDLE_SPIN = 0.012f;
    /** Vertical distance from the block centre to each ring. */
    private static final float RING_OFFSET = 0.373750f;

    /** Max resource items floating around the orb. */
    private static final int DIM_MAX = 4;
    /** Orbit speed (rad per render tick) of the floating resources. */
    private static final float DIM_ORBIT_SPEED = 0.10f;
    /** Orbit radius (blocks) around the block centre. */
    private static final double DIM_ORBIT_RADIUS = 0.30;
    /** Gentle vertical bob amplitude (blocks). */
    private static final float DIM_ORBIT_BOB = 0.075f;
    /** Self-spin (deg per render tick) of each item about its own axis. */
    private static final float DIM_SELF_SPIN = 2.0f;
    private static final float DIM_BLOCK_SCALE = 0.3f;

    public RiftEngineCoreRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(RiftEngineCoreBlockEntity be, float partialTick, PoseStack ms, MultiBufferSource bufferSource, int light, int overlay) {

        // The stubs are drawn before every early return, so they show even with no orb.
        ShaftStubRenderer.renderStubs(be, Direction.Axis.Y, ms, bufferSource);

        // Nothing else is drawn until the orb is present.
        if (!be.isOrbPresent()) return;

        // While the orb is still flying in from the base below, skip the rest.
        if (be.getLevel() != null && be.getLevel().getBlockEntity(be.getBlockPos().below(2)) instanceof RiftEngineBaseBlockEntity baseBe) {
            float progress = ProjectorOrbParticles.flyInProgress(baseBe, partialTick);
            if (progress >= 0f && progress < 1f) return;
        }

        float time = AnimationTickHolder.getRenderTime(be.getLevel());
        float baseSpin = KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), Direction.Axis.Y);
        // The kinetic angle is in radians, and the time-based drift is added so the rings still
        // move when the shaft is stopped.
        float shaftAngle = baseSpin + time * IDLE_SPIN;

        if (be.getLevel() instanceof PonderLevel) {
            // In Ponder the orb is additionally drawn as a geometric stand-in.
            PonderOrbStandIn.draw(ms, bufferSource,
                    new Vector3f(), // block-local coordinates
                    (float) Math.toDegrees(shaftAngle));
        }

        BakedModel ringModel = RiftbornePartialModels.CORE_RING_MODEL.get();
        if (ringModel != null) {
            VertexConsumer vb = bufferSource.getBuffer(RenderType.solid());
            // Both rings share one angle and sit symmetrically above and below the block centre.
            for (float y : new float[]{RING_OFFSET, -RING_OFFSET}) {
                ms.pushPose();
                ms.translate(0.5, 0.5 + y, 0.5);
                ms.mulPose(Axis.YP.rotation(shaftAngle));
                ms.translate(-0.5, -0.5, -0.5);
                // The 0.55 tint darkens the ring model. Unlike the item orb, the rings use the
                // block's own light.
                Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(ms.last(), vb, null, ringModel, 0.55f, 0.55f, 0.55f, light, OverlayTexture.NO_OVERLAY);
                ms.popPose();
            }
        }

        List<ItemStack> loaded = be.getLoadedResources();
        if (loaded.isEmpty()) return;

        // Slow orbit with a vertical bob around the centred orb, one item per slot; each item also self-spins.
        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();
        // Block light is raised to at least 13 while sky light is kept, so the items stay visible
        // in dark rooms.
        int lit = LightTexture.pack(Math.max(LightTexture.block(light), 13), LightTexture.sky(light));
        // Items past the fourth are not drawn. loaded is non-empty here, so slots ≥ 1 and the
        // spacing division is safe.
        int slots = Math.min(loaded.size(), DIM_MAX);
        int seed = (int) be.getBlockPos().asLong();
        // Example: three items are spread 2π/3 apart, about 120°. An empty stack still keeps its
        // slot, which leaves a gap.
        float spacing = Mth.TWO_PI / slots;
        for (int i = 0; i < slots; i++) {
            ItemStack stack = loaded.get(i);
            if (stack.isEmpty()) continue;
            // All items share one orbit phase advancing at 0.10 rad per render tick, offset by
            // their slot.
            float angle = time * DIM_ORBIT_SPEED + i * spacing;
            double x = 0.5 + Math.cos(angle) * DIM_ORBIT_RADIUS;
            double z = 0.5 + Math.sin(angle) * DIM_ORBIT_RADIUS;
            // The bob runs 1.7 times the orbit frequency, and the + i phase shift keeps items from
            // rising and falling in unison.
            double y = 0.5 + Mth.sin(angle * 1.7f + i) * DIM_ORBIT_BOB;

            ms.pushPose();
            ms.translate(x, y, z);
            // Self-spin around local Y + stagger the facing so different items point differently.
            ms.mulPose(Axis.YP.rotationDegrees(time * DIM_SELF_SPIN + i * 90f));
            ms.scale(DIM_BLOCK_SCALE, DIM_BLOCK_SCALE, DIM_BLOCK_SCALE);
            // The seed is derived from the block position plus the slot index, so each item's
            // render seed stays the same across frames.
            itemRenderer.renderStatic(stack, ItemDisplayContext.GROUND, lit, overlay, ms, bufferSource, be.getLevel(), seed + i);
            ms.popPose();
        }
    }
}
