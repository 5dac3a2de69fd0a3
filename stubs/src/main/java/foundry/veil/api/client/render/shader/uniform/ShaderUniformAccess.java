/* Stand-in for Veil's ShaderUniformAccess: sets the value of one shader uniform. */
package foundry.veil.api.client.render.shader.uniform;

@FunctionalInterface
public interface ShaderUniformAccess {
    void setValues(float... values);

    default void setFloat(float value) { setValues(value); }

    default void setVector(float x, float y) { setValues(x, y); }

    default void setVector(float x, float y, float z) { setValues(x, y, z); }

    default void setVector(float x, float y, float z, float w) { setValues(x, y, z, w); }
}
