/*
 * Client-side block entity renderer for the rift anchor. Each frame it draws a downward shaft stub
 * through ShaftStubRenderer. It then takes the cached cog partial model, spins it about the block
 * centre by Create's kinetic angle for the Y axis, and lights it with the brightest block and sky
 * light found on or next to the block. The only state it reads comes from the block entity and its
 * level.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.client.render.ShaftStubRenderer;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.HorizontalKineticBlock;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the shaft stub below the anchor and the anchor's cog, which spins with the shaft
 * around +Y. The block's horizontal yaw is subtracted from the spin angle.
 */
public class RiftAnchorRenderer implements BlockEntityRenderer<RiftAnchorBlockEntity> {

	/**
	 * The renderer keeps no state of its own, so it does not store the provider context.
	 */
	public RiftAnchorRenderer(BlockEntityRendererProvider.Context context) {}

	@Override
	public void render(RiftAnchorBlockEntity be, float partialTick, PoseStack pose,
					   MultiBufferSource buffers, int light, int overlay) {
		Level level = be.getLevel();
		// Without a level there is no neighbour light to read, so the method draws nothing at all,
		// not even the stub.
		if (level == null) return;

		BlockState state = be.getBlockState();
		Direction facing = state.getValue(HorizontalKineticBlock.HORIZONTAL_FACING);

		ShaftStubRenderer.renderStub(be, Direction.Axis.Y, Direction.DOWN, pose, buffers);

		// Undo this block's yaw (0/90/180/270) so the cog spins around +Y.
		int yRot = switch (facing) {
			case SOUTH -> 180;
			// Example: an EAST-facing anchor gives yRot 90, so the cog is turned by the spin angle
			// minus π/2 radians.
			case EAST -> 90;
			case WEST -> 270;
			// NORTH falls through to 0, which leaves the spin angle unchanged.
			default -> 0;
		};
		float spin = KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), Direction.Axis.Y);

		SuperByteBuffer cog = CachedBuffers.partial(RiftbornePartialModels.RIFT_ANCHOR_COG, state);
		// Translating to the centre, rotating and then translating back pivots the cog about the
		// middle of the block. In any other order it would swing around the block's corner.
		cog.translate(0.5F, 0.5F, 0.5F);
		cog.rotate(spin - (float) Math.toRadians(yRot), Axis.YP);
		cog.translate(-0.5F, -0.5F, -0.5F);
		// The cog takes the packed light from the neighbour scan instead of the light passed in,
		// and it is drawn into the cutout layer.
		cog.light(brightestNeighborLight(be.getLevel(), be.getBlockPos(), light))
				.renderInto(pose, buffers.getBuffer(RenderType.cutout()));
	}

	/**
	 * Takes the brightest block light and sky light out of the given light value and the light
	 * of all six neighbouring positions, and packs them into one light value.
	 */
	private static int brightestNeighborLight(Level level, BlockPos pos, int own) {
		int block = LightTexture.block(own);
		int sky = LightTexture.sky(own);
		for (Direction d : Direction.values()) {
			// getLightColor returns a packed block and sky value for the neighbour, and each half
			// is compared on its own. The result can therefore mix one neighbour's block light
			// with another's sky light. Example: own light block 3, sky 15, and a neighbour at
			// block 12, sky 0 give pack(12, 15).
			int n = LevelRenderer.getLightColor(level, pos.relative(d));
			block = Math.max(block, LightTexture.block(n));
			sky = Math.max(sky, LightTexture.sky(n));
		}
		return LightTexture.pack(block, sky);
	}
}
