/*
 * Copies the current jump-effect tunables into the named uniforms of a post-processing pipeline,
 * so push has to run before the pipeline renders with changed values. Each value is narrowed from
 * double to float when it is written.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.client.shader.ShaderTuning;

import foundry.veil.api.client.render.post.PostPipeline;
import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;

/** Pushes the rift-glass effect tunables from ShaderTuning to the post pipeline uniforms. */
final class JumpGlassLook {
    private JumpGlassLook() {}

    /**
     * Uniform names are matched exactly as written, so renaming one here or in the shader
     * disconnects that control.
     */
    static void push(PostPipeline pipeline) {
        set(pipeline, "GlassShards", ShaderTuning.jumpShards);
        set(pipeline, "GlassReach", ShaderTuning.jumpReach);
        set(pipeline, "GlassSplit", ShaderTuning.jumpSplit);
        set(pipeline, "GlassLens", ShaderTuning.jumpLens);
        set(pipeline, "GlassPrism", ShaderTuning.jumpPrism);
        set(pipeline, "GlassHaze", ShaderTuning.jumpHaze);
        set(pipeline, "GlassRing", ShaderTuning.jumpRing);
        set(pipeline, "GlassRingSpeed", ShaderTuning.jumpRingSpeed);
        set(pipeline, "GlassPop", ShaderTuning.jumpPop);
        set(pipeline, "GlassHeal", ShaderTuning.jumpHeal);
        set(pipeline, "GlassDestSize", ShaderTuning.jumpDestSize);
        set(pipeline, "RiderRips", ShaderTuning.jumpRiderRips);
        set(pipeline, "RiderLens", ShaderTuning.jumpRiderLens);
        set(pipeline, "RiderBurst", ShaderTuning.jumpRiderBurst);
        set(pipeline, "RiderPop", ShaderTuning.jumpRiderPop);
    }

    static void set(PostPipeline pipeline, String name, double value) {
        ShaderUniformAccess u = pipeline.getUniform(name);
        // When getUniform returns null, for example for a name the pipeline lacks, that value is
        // skipped without error.
        if (u != null) u.setFloat((float) value);
    }
}
