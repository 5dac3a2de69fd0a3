/* Stand-in for Veil's VeilRenderer: holds the post-processing manager, framebuffer manager and camera matrices. */
package foundry.veil.api.client.render;

import foundry.veil.api.client.render.framebuffer.FramebufferManager;
import foundry.veil.api.client.render.post.PostProcessingManager;

public class VeilRenderer {
    private final PostProcessingManager postProcessingManager = new PostProcessingManager();
    private final FramebufferManager framebufferManager = new FramebufferManager();
    private final CameraMatrices cameraMatrices = new CameraMatrices();

    public PostProcessingManager getPostProcessingManager() { return postProcessingManager; }

    public FramebufferManager getFramebufferManager() { return framebufferManager; }

    public CameraMatrices getCameraMatrices() { return cameraMatrices; }
}
