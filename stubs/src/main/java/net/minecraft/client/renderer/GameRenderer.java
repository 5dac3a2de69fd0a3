/* Stand-in for Minecraft's GameRenderer: owns the main camera; shader getters return named placeholder programs. */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance RENDERTYPE_GLINT = new ShaderInstance("rendertype_glint");
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }

    public static ShaderInstance getRendertypeGlintShader() { return RENDERTYPE_GLINT; }
}
