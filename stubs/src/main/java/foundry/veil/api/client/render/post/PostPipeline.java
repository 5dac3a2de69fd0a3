/* Stand-in for Veil's PostPipeline: a post-processing pass with its declared uniforms, which keep the values set on them. */
package foundry.veil.api.client.render.post;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;

import org.jetbrains.annotations.Nullable;

public class PostPipeline {
    private final Map<String, float[]> uniforms = new LinkedHashMap<>();

    public PostPipeline(Collection<String> declaredUniforms) {
        for (String name : declaredUniforms) uniforms.put(name, new float[0]);
    }

    /** The uniform if the pipeline declares it, else null. */
    @Nullable
    public ShaderUniformAccess getUniform(String name) {
        return uniforms.containsKey(name) ? values -> uniforms.put(name, values.clone()) : null;
    }

    /** Like getUniform, but an undeclared uniform gives a sink that ignores its values. */
    public ShaderUniformAccess getUniformSafe(String name) {
        ShaderUniformAccess uniform = getUniform(name);
        return uniform != null ? uniform : values -> {};
    }

    /** What a pass is run with (nothing is drawn here). */
    public interface Context {}
}
