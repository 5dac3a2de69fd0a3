/* Stand-in for Mojang's RenderSystem: GL state calls, all no-ops here; the glint alpha is kept as a plain value. */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4f;

/**
 * Nothing here checks for the render thread, which Minecraft's RenderSystem asserts for most of
 * these calls.
 */
public final class RenderSystem {
    private static float glintAlpha = 1f;

    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableScissor(int x, int y, int w, int h) {}

    public static void disableScissor() {}

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}

    public static void clearColor(float r, float g, float b, float a) {}

    public static void clear(int mask, boolean checkError) {}

    public static void setShaderTexture(int unit, int textureId) {}

    public static void setShader(Supplier<net.minecraft.client.renderer.ShaderInstance> shader) {}

    public static void setTextureMatrix(Matrix4f m) {}

    public static void resetTextureMatrix() {}

    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void setShaderGlintAlpha(double alpha) { glintAlpha = (float) alpha; }

    public static float getShaderGlintAlpha() { return glintAlpha; }
}
