/*
 * Block-entity renderer that draws a spinning shaft-stub partial model on a kinetic block's faces.
 * It works in one of two modes fixed at construction: both faces of an axis taken from the block
 * state, or the single face that singleFace's function returns. Both modes end in the static
 * renderStub, which other renderers can also call. It takes the rotation angle from Create's
 * kinetic renderer, lights the cap from the neighbouring block it faces, and points and spins the
 * cached model about the block centre.
 */
package com.syneza.create_riftborne.client.render;

import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import java.util.function.Function;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the {@link RiftbornePartialModels#SHAFT_STUB_MODEL} cap on the axis faces (or a single face)
 * of a shaft-coupled block, spinning along with the BE.
 */
public class ShaftStubRenderer<T extends KineticBlockEntity> implements BlockEntityRenderer<T> {

    /**
     * Exactly one of these two is non-null, and that one picks the mode in render.
     */
    private final Function<BlockState, Direction.Axis> axisFromState;
    private final Function<BlockState, Direction> faceFromState;

    /** Full-axis form: a stub on both ends of the axis. */
    public ShaftStubRenderer(BlockEntityRendererProvider.Context context,
                             Function<BlockState, Direction.Axis> axisFromState) {
        this.axisFromState = axisFromState;
        this.faceFromState = null;
    }

    /**
     * Both Function parameters erase to the same type, so the unused Void argument only keeps this
     * signature distinct from the public constructor.
     */
    private ShaftStubRenderer(BlockEntityRendererProvider.Context context,
                              Function<BlockState, Direction> faceFromState, Void singleFaceMarker) {
        this.axisFromState = null;
        this.faceFromState = faceFromState;
    }

    /** Single-face form: a cap only on the face returned for the state. */
    public static <T extends KineticBlockEntity> ShaftStubRenderer<T> singleFace(
            BlockEntityRendererProvider.Context context, Function<BlockState, Direction> faceFromState) {
        return new ShaftStubRenderer<>(context, faceFromState, null);
    }

    @Override
    public void render(T be, float partialTick, PoseStack pose, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        if (faceFromState != null) {
            // In single-face mode the spin axis is the face's own axis.
            Direction face = faceFromState.apply(be.getBlockState());
            renderStub(be, face.getAxis(), face, pose, bufferSource);
        } else {
            renderStubs(be, axisFromState.apply(be.getBlockState()), pose, bufferSource);
        }
    }

    /** Renders a stub cap on both directions of the given axis. */
    public static void renderStubs(KineticBlockEntity be, Direction.Axis axis, PoseStack pose,
                                   MultiBufferSource bufferSource) {
        // Goes through all six directions and keeps the two whose axis matches, such as UP and
        // DOWN for Y.
        for (Direction direction : Direction.values()) {
            if (direction.getAxis() == axis) {
                renderStub(be, axis, direction, pose, bufferSource);
            }
        }
    }

    /**
     * Renders a single stub cap on {@code direction}.
     * The stub spins with the BE ({@code axis} drives the spin) but is only drawn on {@code direction}.
     */
    public static void renderStub(KineticBlockEntity be, Direction.Axis axis, Direction direction,
                                  PoseStack pose, MultiBufferSource bufferSource) {
        // The light lookup below needs a level, so nothing is drawn until the BE has one.
        if (be.getLevel() == null) return;
        BlockState state = be.getBlockState();
        float angle = KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis);
        VertexConsumer vc = bufferSource.getBuffer(RenderType.solid());
        // Light comes from the block the cap faces, not the BE's own position.
        int light = LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(direction));

        SuperByteBuffer stub = CachedBuffers.partial(RiftbornePartialModels.SHAFT_STUB_MODEL, state);
        // Rotations are applied around the block centre; the translate back at the end returns the
        // model to block-local coordinates.
        stub.translate(0.5f, 0.5f, 0.5f);

        // Point the (+Y-aligned) stub down `direction`, then spin about its local Y by `angle`.
        switch (direction) {
            case DOWN -> stub.rotate(Mth.PI, Axis.XP);
            case EAST -> stub.rotate(-Mth.HALF_PI, Axis.ZP);
            case WEST -> stub.rotate(Mth.HALF_PI, Axis.ZP);
            case SOUTH -> stub.rotate(Mth.HALF_PI, Axis.XP);
            case NORTH -> stub.rotate(-Mth.HALF_PI, Axis.XP);
            default -> {} // UP: no rotation
        }
        // After the face rotation, local +Y points along direction, so for negative faces it is
        // opposite the world axis. Example: WEST turns +Y by +90 degrees about Z to -X, so
        // spinning by -angle about local Y equals +angle about world X, and both caps on an axis
        // turn together.
        float localAngle = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? angle : -angle;
        stub.rotate(localAngle, Axis.YP);
        stub.translate(-0.5f, -0.5f, -0.5f);

        stub.light(light);
        stub.renderInto(pose, vc);
    }
}
