/*
 * Gives GUI content a paper-and-ink look by sending its drawing into a window-sized offscreen
 * framebuffer that this object owns. A Veil post pipeline then reads that buffer and writes a
 * second one, and the result is drawn as a quad over the whole GUI. Both public entry points keep
 * the same order: size the buffers, flush pending GUI draws, bind and clear the subject buffer,
 * draw, unbind, run the pass, blit back. The buffers persist across calls and are rebuilt only
 * when the window's pixel size changes; free() releases them. The skitter path also sets
 * SkitterModel's static previewGait, but only for the length of the doll draw.
 */
package com.syneza.create_riftborne.client.render;

import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.render.SkitterGait;
import com.syneza.create_riftborne.content.skitter.render.SkitterModel;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.VeilRenderer;
import foundry.veil.api.client.render.framebuffer.AdvancedFbo;
import foundry.veil.api.client.render.framebuffer.FramebufferManager;
import foundry.veil.api.client.render.post.PostPipeline;
import foundry.veil.api.client.render.post.PostProcessingManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Blueprint look for a GUI region: captures content into a scratch framebuffer, runs the
 * {@code create_riftborne:skitter_blueprint} post pipeline over it, and blits the result back
 * full-screen.
 *
 * <p>Two entry points share the pipeline and back-blit:
 * <ul>
 *   <li>{@link #render(GuiGraphics, int, int, int, int, int, float, int, int, Skitter)} — renders the
 *       skitter doll ({@code InventoryScreen.renderEntityInInventoryFollowsMouse}) with the preview gait
 *       active, then blueprints that.</li>
 *   <li>{@link #renderFiltered(GuiGraphics, Runnable)} — captures an arbitrary GUI callback and
 *       blueprints that.</li>
 * </ul>
 */
public final class BlueprintRenderer {

    private static final ResourceLocation PIPELINE =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_blueprint");
    /**
     * IDs under which the two framebuffers are registered with Veil's FramebufferManager before
     * each pass, so the pipeline can find its input and output by name.
     */
    private static final ResourceLocation SUBJECT_ID =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_subject");
    private static final ResourceLocation FINAL_ID =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "skitter_final");

    /** Shade offset shifting the palette bands. */
    private static final float PALETTE_OFFSET = 0.25f;

    // --- paper/ink palette ---
    /** Opaque blueprint-ink linework over the paper. */
    private static final float[] LINE_COLOR = {0.13f, 0.14f, 0.16f, 1.0f};
    private static final float[] LINE_SHADOW_COLOR = {0.05f, 0.05f, 0.07f, 1.0f};

    // --- dither ---
    private float ditherBands = 5f;
    /**
     * Both dither values are pushed as uniforms on every pass; setDither changes them between
     * calls.
     */
    private float ditherScale = 1.75f;

    // --- owned scratch framebuffers (resized to the window) ---
    private AdvancedFbo subjectFbo;
    private AdvancedFbo finalFbo;
    /**
     * -1 marks "no buffers allocated"; real window sizes are positive, so this never matches a
     * live size.
     */
    private int fboW = -1;
    private int fboH = -1;

    /**
     * Created on the first skitter render and reused after that; free() drops it, and the next
     * render makes a new one.
     */
    private SkitterGait previewGait;

    /**
     * Renders the skitter doll for {@code skitter} in the given box with the preview gait active and
     * applies the blueprint style.
     */
    public void render(GuiGraphics g, int x0, int y0, int x1, int y1, int scale, float yOffset,
                       int mouseX, int mouseY, Skitter skitter) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Window size in physical pixels, not GUI-scaled units, so the framebuffers match the main
        // render target pixel for pixel.
        int w = mc.getWindow().getWidth();
        int h = mc.getWindow().getHeight();
        // A window can report zero size (for example when minimized); returning here avoids
        // building zero-sized framebuffers.
        if (w <= 0 || h <= 0) {
            return;
        }
        ensureFbos(w, h);
        if (previewGait == null) previewGait = SkitterGait.createPreview();

        // Draws what the GUI has already batched into the main target now, so earlier elements are
        // not captured and filtered along with the doll.
        g.flush();

        subjectFbo.bind(true);
        subjectFbo.clear();
        // SkitterModel reads this static while the doll renders; the finally block clears it even
        // if the draw throws, so it never outlives this call.
        com.syneza.create_riftborne.content.skitter.render.SkitterModel.previewGait = previewGait;
        try {
            InventoryScreen.renderEntityInInventoryFollowsMouse(
                    g, x0, y0, x1, y1, scale, yOffset, mouseX, mouseY, skitter);
        } finally {
            com.syneza.create_riftborne.content.skitter.render.SkitterModel.previewGait = null;
        }
        // Drawing goes back to the main target before the pass and the blit.
        AdvancedFbo.unbind();

        int resultTex = runBlueprintPass();
        blitBack(g, resultTex);
    }

    /** Render-callback + blueprint + blit for a single GUI element. */
    public void renderFiltered(GuiGraphics g, Runnable drawContent) {
        Minecraft mc = Minecraft.getInstance();
        int w = mc.getWindow().getWidth();
        int h = mc.getWindow().getHeight();
        if (w <= 0 || h <= 0) return;
        ensureFbos(w, h);
        g.flush();
        subjectFbo.bind(true);    // bind and clear here, then draw directly
        subjectFbo.clear();
        // drawManaged flushes the GUI batch after running the callback, so its buffered geometry
        // lands in subjectFbo before the unbind below.
        g.drawManaged(drawContent);
        AdvancedFbo.unbind();
        blitBack(g, runBlueprintPass());
    }

    /** Runs the paper/ink post pipeline over {@link #subjectFbo}; returns the texture to blit back. */
    private int runBlueprintPass() {
        VeilRenderer renderer = VeilRenderSystem.renderer();
        PostProcessingManager ppm = renderer.getPostProcessingManager();
        PostPipeline pipeline = ppm.getPipeline(PIPELINE);
        if (pipeline == null) {
            // Pipeline failed to load — fall back to the un-processed content so the GUI isn't blank.
            return subjectFbo.getColorTextureAttachment(0).getId();
        }
        FramebufferManager fbm = renderer.getFramebufferManager();
        // Registered again on every pass because ensureFbos may have replaced either buffer since
        // the last call.
        fbm.setFramebuffer(SUBJECT_ID, subjectFbo);
        fbm.setFramebuffer(FINAL_ID, finalFbo);

        // The pipeline is told the buffer size in pixels, which matches the window size used by
        // ensureFbos.
        pipeline.getUniformSafe("InSize").setVector(fboW, fboH);
        pipeline.getUniformSafe("PaletteOffset").setFloat(PALETTE_OFFSET);
        pipeline.getUniformSafe("LineColor").setVector(LINE_COLOR[0], LINE_COLOR[1], LINE_COLOR[2], LINE_COLOR[3]);
        pipeline.getUniformSafe("LineShadowColor").setVector(LINE_SHADOW_COLOR[0], LINE_SHADOW_COLOR[1], LINE_SHADOW_COLOR[2], LINE_SHADOW_COLOR[3]);
        pipeline.getUniformSafe("DitherBands").setFloat(ditherBands);
        pipeline.getUniformSafe("DitherScale").setFloat(ditherScale);

        ppm.runPipeline(pipeline, false);
        return finalFbo.getColorTextureAttachment(0).getId();
    }

    /** (Re)creates the scratch framebuffer pair at the window size. */
    private void ensureFbos(int w, int h) {
        // Example: after a resize from 1920x1080 to 1280x720 the sizes differ, so both buffers are
        // freed and rebuilt; repeat calls at one size allocate nothing.
        if (subjectFbo != null && fboW == w && fboH == h) return;
        freeFbos();
        // Only the subject buffer gets depth, since it receives the 3D doll render; the final
        // buffer is colour only, as the pipeline writes it.
        subjectFbo = AdvancedFbo.withSize(w, h)
                .addColorTextureBuffer()
                .setDepthTextureBuffer()
                .setDebugLabel("skitter_subject")
                .build(true);
        finalFbo = AdvancedFbo.withSize(w, h)
                .addColorTextureBuffer()
                .setDebugLabel("skitter_final")
                .build(true);
        fboW = w;
        fboH = h;
    }

    /** Blits the blueprint-filtered result full-screen back onto the GUI. */
    private void blitBack(GuiGraphics g, int textureId) {
        // GUI-scaled size: the quad spans the whole GUI, so the whole-window texture maps back
        // onto the same pixels it was captured from.
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Blending lets pixels the pass leaves transparent show the GUI already drawn underneath.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderTexture(0, textureId);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        Matrix4f m = g.pose().last().pose();
        // Full-screen quad: position + UV, V flipped since the FBO texture is bottom-up while GUI
        // space is top-down.
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // GUI top-left (0,0) gets v=1, the top row of the bottom-up texture; the other corners
        // follow the same flip.
        bb.addVertex(m, 0, 0, 0).setUv(0, 1);
        bb.addVertex(m, 0, h, 0).setUv(0, 0);
        bb.addVertex(m, w, h, 0).setUv(1, 0);
        bb.addVertex(m, w, 0, 0).setUv(1, 1);
        BufferUploader.drawWithShader(bb.buildOrThrow());
        RenderSystem.disableBlend();
    }

    /**
     * Resets the size to the "none" marker so the next ensureFbos always rebuilds.
     */
    private void freeFbos() {
        if (subjectFbo != null) { subjectFbo.free(); subjectFbo = null; }
        if (finalFbo != null) { finalFbo.free(); finalFbo = null; }
        fboW = -1;
        fboH = -1;
    }

    /** Sets the dither band count and scale, clamped to sane minimums. */
    public void setDither(float bands, float scale) {
        // Example: setDither(0, 0) stores 1 band and a scale of 0.1.
        this.ditherBands = Math.max(1f, bands);
        this.ditherScale = Math.max(0.1f, scale);
    }

    /**
     * Safe to call again later: a following render recreates the buffers and the preview gait on
     * demand.
     */
    public void free() {
        freeFbos();
        previewGait = null;
    }
}
