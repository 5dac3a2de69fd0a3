/*
 * Draws a highlighted box that sticks out from the frame block along its facing, and keeps it
 * placed and turned with the ship the block sits on. The box bounds are rebuilt on every render
 * from the block state and tuning values, so the empty box given to the superclass is never read
 * here. The inherited params, colorTemp and the temporary min/max vectors supply the style and
 * scratch storage. The pose is pushed before drawing and popped after, so the caller's transform
 * is left unchanged.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.render.PonderRenderTypes;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class DockConnectorOutline extends AABBOutline {

    private final Level level;
    private final BlockPos frame;

    /**
     * The zero box only satisfies the superclass constructor; because render reads level and frame
     * each frame, the outline follows later changes to the block's facing.
     */
    public DockConnectorOutline(Level level, BlockPos frame) {
        super(new AABB(0, 0, 0, 0, 0, 0));
        this.level = level;
        this.frame = frame;
    }

    @Override
    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float pt) {
        // box hangs off the frame's facing
        BlockState st = level.getBlockState(frame);
        // Blocks without a FACING property fall back to UP, so the box still appears above the
        // frame.
        Direction face = st.hasProperty(BlockStateProperties.FACING)
                ? st.getValue(BlockStateProperties.FACING) : Direction.UP;
        // Unit vector along the facing, for example (0, 0, -1) for NORTH.
        Vec3 f = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // c is the box centre, pushed dockBoxOffset along the facing from the block centre; tip
        // lies a further dockBoxDepth out.
        Vec3 c = f.scale(SkitterTuning.dockBoxOffset);
        Vec3 tip = c.add(f.scale(SkitterTuning.dockBoxDepth));
        double inf = SkitterTuning.dockBoxInflate;

        // Each axis takes the union of a cube of half-size 0.5 + inflate around c and the tip
        // point, so depth stretches the box only along the facing. For example, with facing UP,
        // offset 1, depth 2 and inflate 0, c is (0, 1, 0) and tip is (0, 3, 0), giving Y from 0.5
        // to 3 and X and Z from -0.5 to 0.5.
        double minX = Math.min(c.x - 0.5 - inf, tip.x);
        double minY = Math.min(c.y - 0.5 - inf, tip.y);
        double minZ = Math.min(c.z - 0.5 - inf, tip.z);
        double maxX = Math.max(c.x + 0.5 + inf, tip.x);
        double maxY = Math.max(c.y + 0.5 + inf, tip.y);
        double maxZ = Math.max(c.z + 0.5 + inf, tip.z);

        // follow the frame's position and orientation on its ship
        Vec3 worldCenter = ShipPhysics.blockWorldCenterRender(level, frame, pt);
        // Position and orientation are both taken at the partial tick, and the bounds above are
        // relative to the block centre in ship space.
        Quaternionf orient = ShipPhysics.shipRenderOrientation(level, frame, pt);

        params.loadColor(colorTemp);
        // Packed full-bright light, so world lighting doesn't dim the outline.
        int lightmap = LightTexture.FULL_BRIGHT;
        // Grows the box by 1/128 block on every side so its faces sit just outside the surfaces
        // they enclose.
        float margin = 1 / 128f;

        ms.pushPose();
        // Translating to the camera-relative block centre before rotating makes the box turn about
        // the frame's centre.
        ms.translate(worldCenter.x - camera.x, worldCenter.y - camera.y, worldCenter.z - camera.z);
        ms.mulPose(orient);

        minPosTemp1.set((float) (minX - margin), (float) (minY - margin), (float) (minZ - margin));
        maxPosTemp1.set((float) (maxX + margin), (float) (maxY + margin), (float) (maxZ + margin));
        renderBoxFaces(ms, buffer, true, params.getHighlightedFace(), minPosTemp1, maxPosTemp1, colorTemp, lightmap);

        float lineWidth = params.getLineWidth();
        // With a zero line width only the faces are drawn.
        if (lineWidth != 0) {
            VertexConsumer edges = buffer.getBuffer(PonderRenderTypes.outlineSolid());
            renderBoxEdges(ms, edges, minPosTemp1, maxPosTemp1, lineWidth, colorTemp, lightmap, false);
        }
        ms.popPose();
    }
}
