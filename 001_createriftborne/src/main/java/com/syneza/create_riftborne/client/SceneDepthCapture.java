/*
 * Runs depth-capture and tint-capture post pipelines at two points in a frame, but only while a
 * pipeline that reads them is active. beforeTranslucentTerrain decides tintThisFrame and captures
 * the opaque scene. onRenderLevel captures again after translucent blocks. The callback registered
 * by init passes that same flag to the tinted pipelines as a uniform. beforeTranslucentTerrain
 * must therefore run earlier in the frame than the other two for them to see the current frame's
 * decision.
 */
package com.syneza.create_riftborne.client;

import com.mojang.blaze3d.systems.RenderSystem;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.post.PostPipeline;
import foundry.veil.api.client.render.post.PostProcessingManager;
import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;
import foundry.veil.api.compat.IrisCompat;
import foundry.veil.platform.VeilEventPlatform;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.GL11;

public final class SceneDepthCapture {

    private static final ResourceLocation DEPTH_OPAQUE  = id("depth_capture_opaque");
    private static final ResourceLocation DEPTH_GLASS   = id("depth_capture_glass");
    private static final ResourceLocation TINT_OPAQUE   = id("tint_capture_opaque");
    private static final ResourceLocation TINT_GLASS    = id("tint_capture_glass");

    /**
     * If any of these pipelines is active, the depth captures run.
     */
    private static final List<ResourceLocation> READERS = List.of(
            id("anomaly_tear"),
            id("field_shimmer"),
            id("jump_tear"),
            id("nexus_ball_tear"),
            id("phase_sticker_tear"),
            id("rift_core_orb")
    );

    /**
     * Pipelines that receive the GlassTint uniform; tinting is considered only while one of them
     * is active.
     */
    private static final List<ResourceLocation> TINTED = List.of(
            id("nexus_ball_tear"),
            id("rift_core_orb")
    );

    /**
     * Scratch buffer reused on every clearMainAlpha call to hold the previous clear color.
     */
    private static final float[] CLEAR_COLOR = new float[4];
    private static boolean tintThisFrame = false;

    private SceneDepthCapture() {}

    public static void init() {
        VeilEventPlatform.INSTANCE.preVeilPostProcessing((name, pipeline, ctx) -> {
            // Runs before each post pipeline. Pipelines outside TINTED, or without a GlassTint
            // uniform, are left alone.
            if (TINTED.contains(name)) {
                ShaderUniformAccess uniform = pipeline.getUniform("GlassTint");
                if (uniform != null) {
                    uniform.setFloat(tintThisFrame ? 1.0f : 0.0f);
                }
            }
        });
    }

    public static void beforeTranslucentTerrain() {
        PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();

        // Recomputed every frame before the early return below, so a stale true is never left
        // behind. Tinting also requires both tint capture pipelines to exist.
        tintThisFrame = canTint()
                && anyActive(post, TINTED)
                && post.getPipeline(TINT_OPAQUE) != null
                && post.getPipeline(TINT_GLASS) != null;

        if (!anyActive(post, READERS)) return;

        // The opaque depth capture runs first, then the optional tint capture.
        run(post, DEPTH_OPAQUE);
        if (tintThisFrame) {
            run(post, TINT_OPAQUE);
            // After the tint capture, the main target's alpha is reset to zero while its color is
            // kept.
            clearMainAlpha();
        }
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the stage right after translucent blocks is handled; every other stage passes
        // through.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
        if (!anyActive(post, READERS)) return;

        run(post, DEPTH_GLASS);
        if (tintThisFrame) {
            run(post, TINT_GLASS);
        }
    }

    /**
     * Tinting is disabled while Iris shaders are loaded or while the game uses shader-based
     * transparency.
     */
    private static boolean canTint() {
        IrisCompat iris = IrisCompat.INSTANCE;
        if (iris != null && iris.areShadersLoaded()) return false;
        return !Minecraft.useShaderTransparency();
    }

    // Clears only the alpha channel of the main target, restoring the previous clear color afterwards
    private static void clearMainAlpha() {
        // Saves the current clear color so the alpha-only clear below does not change later
        // clears.
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, CLEAR_COLOR);
        Minecraft.getInstance().getMainRenderTarget().bindWrite(false);
        // Masks writes to alpha only, so the clear zeroes alpha and leaves RGB untouched; the full
        // mask is restored right after.
        RenderSystem.colorMask(false, false, false, true);
        RenderSystem.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.clearColor(
                CLEAR_COLOR[0], CLEAR_COLOR[1], CLEAR_COLOR[2], CLEAR_COLOR[3]);
    }

    private static void run(PostProcessingManager post, ResourceLocation id) {
        PostPipeline pipeline = post.getPipeline(id);
        // A pipeline that is not loaded is skipped silently.
        if (pipeline != null) post.runPipeline(pipeline, false);
    }

    /**
     * Returns true as soon as any listed pipeline is active.
     */
    private static boolean anyActive(PostProcessingManager post, List<ResourceLocation> pipelines) {
        for (ResourceLocation pipeline : pipelines) {
            if (post.isActive(pipeline)) return true;
        }
        return false;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create_riftborne", path);
    }
}
