/* Stand-in for Veil's VeilRenderSystem: the access point to the one Veil renderer. */
package foundry.veil.api.client.render;

public final class VeilRenderSystem {
    private static final VeilRenderer RENDERER = new VeilRenderer();

    private VeilRenderSystem() {}

    public static VeilRenderer renderer() { return RENDERER; }
}
