/*
 * Draws the repulsor field through the shared outline renderer, using this block's fixed Look
 * values and the supplied box, animation and colour getters. After the outline it adds a shaft
 * stub on the kinetic input side, which is the face opposite FACING.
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
 * Renders the repulsor field's outline, plus the shaft stub on the block's input side (opposite {@code FACING}).
 */
public class RepulsorFieldRenderer extends FieldOutlineRenderer<RepulsorFieldBlockEntity> {

	private static final Look LOOK = new Look(0.125f, 0.0625f, 0.25f);

	public RepulsorFieldRenderer(BlockEntityRendererProvider.Context context,
			Function<RepulsorFieldBlockEntity, AABB> boxGetter,
			Function<RepulsorFieldBlockEntity, FieldFrameAnimation> animationGetter,
			Function<RepulsorFieldBlockEntity, float[]> colorGetter) {
		super(context, LOOK, boxGetter, animationGetter, colorGetter);
	}

	@Override
	public void render(RepulsorFieldBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
			int light, int overlay) {
		super.render(be, partialTick, pose, buffers, light, overlay);

		// The stub is drawn after the outline, on the opposite side from where the field faces.
		Direction input = be.getBlockState().getValue(DirectionalKineticBlock.FACING).getOpposite();
		ShaftStubRenderer.renderStub(be, input.getAxis(), input, pose, buffers);
	}
}
