/* Stand-in for Veil's CameraMatrices: the frame's projection and view matrices. */
package foundry.veil.api.client.render;

import org.joml.Matrix4f;

public class CameraMatrices {
    private final Matrix4f projectionMatrix = new Matrix4f();
    private final Matrix4f viewMatrix = new Matrix4f();

    public Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public Matrix4f getViewMatrix() { return viewMatrix; }
}
