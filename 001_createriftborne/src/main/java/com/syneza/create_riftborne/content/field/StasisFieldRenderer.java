/*
 * Outline drawing, including the box, animation and colours fetched through the four getters, is
 * left to FieldOutlineRenderer with a fixed Look. This subclass only adds the stub afterwards.
 */
package com.syneza.create_riftborne.content.field;

import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Draws a stasis field's outline, plus the common shaft stub on the block's
 * input side (opposite its facing).
 */
public class StasisFieldRenderer extends FieldOutlineRenderer<StasisFieldBlockEntity> {

	/**
	 * One Look instance is shared by every renderer of this type.
	 */
	private static final Look LOOK = new Look(0.125f, 0.1875f, 0.10f);

	public StasisFieldRenderer(BlockEntityRendererProvider.Context context,
			Function<StasisFieldBlockEntity, AABB> boxGetter,
			Function<StasisFieldBlockEntity, FieldFrameAnimation> animationGetter,
			Function<StasisFieldBlockEntity, float[]> colorGetter,
			Function<StasisFieldBlockEntity, float[]> cornerColorGetter) {
		super(context, LOOK, boxGetter, animationGetter, colorGetter, cornerColorGetter);
	}

	@Override
	public void render(StasisFieldBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
			int light, int overlay) {
		super.render(be, partialTick, pose, buffers, light, overlay);
		// The stub's side is the block's FACING reversed, and its axis comes from that same
		// direction. It is drawn after the outline, in the same pose and buffers.
		Direction input = be.getBlockState().getValue(DirectionalKineticBlock.FACING).getOpposite();
		ShaftStubRenderer.renderStub(be, input.getAxis(), input, pose, buffers);
	}
}
