/*
 * Declares three custom RenderType constants made from RenderType's protected create factory and
 * state shards, which are reachable only because this class extends RenderType. Cone faces are
 * unculled position-colour quads with lightning transparency that write colour only. Ghost blocks
 * copy the translucent block setup (lightmap, mipped block atlas, translucent target), sorted on
 * upload, without depth writes. Cone-error lines are wide, view-offset, translucent lines that do
 * write depth, built with the create overload that takes no crumbling or sort flags.
 */
package com.syneza.create_riftborne.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * Render types that the vanilla {@link RenderType} pool lacks.
 */
public abstract class RiftRenderTypes extends RenderType {
    /**
     * Width given to the line state of CONE_ERROR_LINES.
     */
    private static final double CONE_ERR_LINE_WIDTH = 4.0;

    /**
     * Position-color quads through the lightning shader and transparency, color-only writes,
     * no culling.
     */
    public static final RenderType CONE_FACES = create(
            "create_riftborne_cone_faces",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
                    .setTransparencyState(LIGHTNING_TRANSPARENCY)
                    .setWriteMaskState(COLOR_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false)
    );

    /**
     * The vanilla translucent block path without depth writes, used for the deferred ghost-block batch.
     */
    public static final RenderType GHOST_BLOCKS = create(
            "create_riftborne_ghost_blocks",
            DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS,
            256 * 1024,
            false,
            true,
            CompositeState.builder()
                    .setLightmapState(LIGHTMAP)
                    .setShaderState(RENDERTYPE_TRANSLUCENT_SHADER)
                    .setTextureState(BLOCK_SHEET_MIPPED)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(TRANSLUCENT_TARGET)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(true)
    );

    /** Thick translucent lines for cone errors. */
    public static final RenderType CONE_ERROR_LINES = create(
            "create_riftborne_cone_error_lines",
            DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES,
            1536,
            RenderType.CompositeState.builder()
                    .setShaderState(RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(CONE_ERR_LINE_WIDTH)))
                    .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(ITEM_ENTITY_TARGET)
                    .setWriteMaskState(COLOR_DEPTH_WRITE)
                    .setCullState(NO_CULL)
                    .createCompositeState(false)
    );

    /**
     * Private, in an abstract class, so nothing can create an instance; the class exists only to
     * reach RenderType's protected members.
     */
    private RiftRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                            int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                            Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
}
