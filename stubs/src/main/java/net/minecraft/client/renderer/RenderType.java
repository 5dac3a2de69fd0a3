/* Stand-in for Minecraft's RenderType: a named vertex format, primitive mode and state composition; the vanilla types are kept in a cache. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * Pairs a vertex format and primitive mode with a composite of shards whose setup and clear run
 * each shard in list order; the cached vanilla types carry fewer shards than Minecraft's, so
 * solid, for example, has no shader or texture state.
 */
public abstract class RenderType extends RenderStateShard {
    private static final RenderType SOLID = create("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 4194304, true, false,
            CompositeState.builder().setLightmapState(LIGHTMAP).createCompositeState(true));
    private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 786432, true, false,
            CompositeState.builder().setLightmapState(LIGHTMAP).createCompositeState(true));
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 786432, true, true,
            CompositeState.builder().setLightmapState(LIGHTMAP).setTransparencyState(TRANSLUCENT_TRANSPARENCY).createCompositeState(true));
    private static final RenderType LINES = create("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536,
            CompositeState.builder().setShaderState(RENDERTYPE_LINES_SHADER).createCompositeState(false));
    private static final RenderType GUI_GHOST_RECIPE_OVERLAY = create("gui_ghost_recipe_overlay", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 786432, CompositeState.builder().setTransparencyState(TRANSLUCENT_TRANSPARENCY).createCompositeState(false));
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are accepted but not stored, while Minecraft's
     * RenderType keeps them for sizing buffers, crumbling overlays and sorting translucent quads.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType solid() { return SOLID; }

    public static RenderType cutout() { return CUTOUT; }

    public static RenderType translucent() { return TRANSLUCENT; }

    public static RenderType lines() { return LINES; }

    public static RenderType guiGhostRecipeOverlay() { return GUI_GHOST_RECIPE_OVERLAY; }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> create("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, false, CompositeState.builder()
                        .setTextureState(new TextureStateShard(t, false, false)).setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP).createCompositeState(true)));
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> create("entity_translucent", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 1536, true, true, CompositeState.builder()
                        .setTextureState(new TextureStateShard(t, false, false)).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL).setLightmapState(LIGHTMAP).createCompositeState(true)));
    }

    public static List<RenderType> chunkBufferLayers() { return List.of(SOLID, CUTOUT, TRANSLUCENT); }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                                    boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                            boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::setupRenderState),
                    () -> state.shards.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        @Override
        public String toString() { return "RenderType[" + name + ":" + state + "]"; }
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        private final boolean outline;

        CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        public static Builder builder() { return new Builder(); }

        @Override
        public String toString() { return shards + (outline ? " outline" : ""); }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) {
                shards.removeIf(s -> s.getClass() == shard.getClass());
                shards.add(shard);
                return this;
            }

            public Builder setShaderState(ShaderStateShard s) { return add(s); }

            public Builder setTextureState(TextureStateShard s) { return add(s); }

            public Builder setTransparencyState(TransparencyStateShard s) { return add(s); }

            public Builder setWriteMaskState(WriteMaskStateShard s) { return add(s); }

            public Builder setCullState(CullStateShard s) { return add(s); }

            public Builder setDepthTestState(DepthTestStateShard s) { return add(s); }

            public Builder setLightmapState(LightmapStateShard s) { return add(s); }

            public Builder setLayeringState(LayeringStateShard s) { return add(s); }

            public Builder setOutputState(OutputStateShard s) { return add(s); }

            public Builder setTexturingState(TexturingStateShard s) { return add(s); }

            public Builder setLineState(LineStateShard s) { return add(s); }

            /**
             * outline only shows up in toString here, whereas Minecraft's composite state uses it
             * to derive an outline render type.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards), outline); }
        }
    }
}
