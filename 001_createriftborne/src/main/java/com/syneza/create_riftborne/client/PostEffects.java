/*
 * Provides the math and uniform-upload helpers that full-screen post effects run each frame. They
 * project world points to uv and depth, size spheres on screen, ease fade values and write
 * uniforms that a pipeline may not declare. Pass remembers whether one Veil pipeline is added, so
 * the manager is only touched when the wanted state changes. Camera decodes the frame's projection
 * and view matrices into shared unprojection values, and upload writes them to any pipeline.
 * Camera.capture must run for the current frame before upload, viewSpace or eyeView give that
 * frame's results.
 */
package com.syneza.create_riftborne.client;

import foundry.veil.api.client.render.VeilRenderSystem;
import foundry.veil.api.client.render.post.PostPipeline;
import foundry.veil.api.client.render.post.PostProcessingManager;
import foundry.veil.api.client.render.shader.uniform.ShaderUniformAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Helpers shared by the full-screen post effects.
 *
 * Coordinate conventions:
 *
 *   project   world -> full-screen uv (plus depth) through the complete projection.
 *   viewSpace world -> eye space, origin at the camera. For screen-space rays.
 *   screenRadius  world length -> screen-uv length, x scaled by `aspect`.
 *             It is not in view space.
 */
public final class PostEffects {

	private PostEffects() {
	}

	/** Tolerates an effect uniform its pipeline does not declare. */
	public static void set(ShaderUniformAccess uniform, float value) {
		// Skipping null lets a single upload routine serve pipelines that declare different
		// uniforms.
		if (uniform != null)
			uniform.setFloat(value);
	}

	/**
	 * Uploads {@code count * stride} floats to the array uniform {@code uniformName}
	 * element by element; elements the pipeline doesn't declare are skipped by {@link #set}.
	 *
	 * <p>The element at {@code staggeredIndex} within each {@code stride} is scaled by {@code fade}.
	 */
	public static void setArray(PostPipeline pipeline, String uniformName, float[] values,
		int count, int stride, int staggeredIndex, float fade) {
		// Each element is looked up by name as uniformName[i]. With count 2, stride 4 and
		// staggeredIndex 3, 8 floats are uploaded and indices 3 and 7 are scaled by fade. values
		// must hold at least count * stride floats.
		int slots = count * stride;
		for (int i = 0; i < slots; i++) {
			float value = i % stride == staggeredIndex ? values[i] * fade : values[i];
			set(pipeline.getUniform(uniformName + "[" + i + "]"), value);
		}
	}

	/** Window framebuffer width over height. */
	public static float aspect(Minecraft mc) {
		// Height is clamped to 1, so a zero-height window cannot cause division by zero.
		return (float) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight());
	}

	/** World -> full-screen uv through the complete projection, or null behind the camera. */
	public static float[] project(Matrix4f proj, Matrix4f view, Vec3 camera,
		double x, double y, double z) {
		// Works on the offset from the camera before the float cast, which keeps float precision
		// far from the world origin.
		Vector4f p = new Vector4f((float) (x - camera.x), (float) (y - camera.y),
			(float) (z - camera.z), 1f);
		view.transform(p);
		proj.transform(p);
		// A w at or near zero puts the point at or behind the eye plane, where the divide would
		// flip or blow up the result.
		if (p.w <= 1e-4f)
			return null;
		// Maps clip space -1..1 to 0..1 on each axis, so an NDC x of 0.5 becomes uv 0.75. The
		// third value is depth in the same range.
		return new float[] {
			p.x / p.w * 0.5f + 0.5f,
			p.y / p.w * 0.5f + 0.5f,
			p.z / p.w * 0.5f + 0.5f
		};
	}

	/** World -> view space, origin at the camera. For screen-space rays, not for {@link #screenRadius}. */
	public static float[] viewSpace(Matrix4f view, Vec3 camera, double x, double y, double z) {
		Vector4f p = new Vector4f((float) (x - camera.x), (float) (y - camera.y),
			(float) (z - camera.z), 1f);
		view.transform(p);
		return new float[] { p.x, p.y, p.z };
	}

	/**
	 * Screen-space radius of a {@code radius}-metre sphere centred at the point whose
	 * uv is {@code center}, found by projecting the point offset along {@code worldUp}
	 * through the full projection. Returns -1 when that edge is behind the camera.
	 */
	public static float screenRadius(Matrix4f proj, Matrix4f view, Vec3 camera, Vector3f worldUp,
		double x, double y, double z, double radius, float[] center, float aspect) {
		float[] edge = project(proj, view, camera, x + worldUp.x() * radius,
			y + worldUp.y() * radius, z + worldUp.z() * radius);
		if (edge == null)
			return -1f;
		// Scaling x by aspect makes the distance the same in every direction. With centre (0.5,
		// 0.5), an edge at (0.5, 0.6) gives 0.1, but an edge at (0.6, 0.5) on a 1.7778 aspect
		// gives about 0.178.
		float dx = (edge[0] - center[0]) * aspect;
		float dy = edge[1] - center[1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Pseudo-random seed in [0,1) derived from the block position. */
	public static float blockSeed(BlockPos pos) {
		// Different weights per axis spread neighbouring blocks apart. Subtracting Math.floor
		// keeps the fraction in [0,1) even for negative sums: h = -0.3 gives 0.7.
		double h = pos.getX() * 0.137 + pos.getZ() * 0.913 + pos.getY() * 0.071;
		return (float) (h - Math.floor(h));
	}

	/** Plain GLSL smoothstep. */
	public static double smoothstep(double a, double b, double t) {
		// With a 0 and b 1, t 0.5 gives 0.5 and t 0.25 gives 0.15625.
		double q = Math.clamp((t - a) / (b - a), 0.0, 1.0);
		return q * q * (3.0 - 2.0 * q);
	}

	/**
	 * Eases {@code current} toward 1 or 0 depending on {@code target}, and snaps to zero
	 * below 0.003 so a fade-out actually finishes.
	 */
	public static float fade(float current, boolean target, float speedIn, float speedOut) {
		float t = target ? 1f : 0f;
		// Separate rates let fading in and out run at different speeds. Current 0.5, target on and
		// speedIn 0.2 give 0.6.
		current += (t - current) * (t > current ? speedIn : speedOut);
		return current < 0.003f ? 0f : current;
	}

	/**
	 * Toggling of one post pipeline: it is only added or removed when the wanted state changes.
	 */
	public static final class Pass {
		private final ResourceLocation pipeline;
		/**
		 * Starts false, so a first update(false) does nothing and a first update(true) adds the
		 * pipeline.
		 */
		private boolean active = false;

		public Pass(ResourceLocation pipeline) {
			this.pipeline = pipeline;
		}

		/** Whether the pass was last switched on. */
		public boolean isActive() {
			return active;
		}

		/** Brings the pass in line with whether the effect wants it running. */
		public void update(boolean want) {
			if (want == active)
				return;

			PostProcessingManager post = VeilRenderSystem.renderer().getPostProcessingManager();
			if (want) {
				post.add(pipeline);
			} else if (post.isActive(pipeline)) {
				post.remove(pipeline);
			}
			active = want;
		}
	}

	/**
	 * Unprojection basis decoded from the frame's projection and view matrices,
	 * uploaded to pipelines under shared uniform names.
	 */
	public static final class Camera {
		/**
		 * These defaults are what upload writes if it runs before capture has run once.
		 */
		float aspect = 1.7778f, tanFov = 1f, projM22 = 1f, projM32 = 0f;
		float upX = 0f, upY = 1f, upZ = 0f, rightX = 1f, rightY = 0f, rightZ = 0f;
		private Matrix4f eyeView = new Matrix4f();

		/** Refreshes every value from the frame's two matrices. */
		public void capture(Minecraft mc, Matrix4f projection, Matrix4f view) {
			aspect = PostEffects.aspect(mc);

			Vector4f pr0 = projection.getRow(0, new Vector4f());
			Vector4f pr1 = projection.getRow(1, new Vector4f());
			Vector4f pr2 = projection.getRow(2, new Vector4f());
			Vector4f pr3 = projection.getRow(3, new Vector4f());
			Vector3f v0 = new Vector3f(pr0.x, pr0.y, pr0.z), v1 = new Vector3f(pr1.x, pr1.y, pr1.z);
			Vector3f forward = new Vector3f(-pr3.x, -pr3.y, -pr3.z);
			float v0len = v0.length(), v1len = v1.length();
			float forwardW = -pr3.w;
			// For a perspective projection, row 1's xyz length is the vertical focal scale, and
			// tanFov is its reciprocal.
			tanFov = 1f / v1len;
			// Row 3 negated gives the forward axis. projM22 and projM32 are row 2's depth terms
			// measured against that axis.
			projM22 = forward.dot(pr2.x, pr2.y, pr2.z);
			projM32 = pr2.w - projM22 * forwardW;
			// Rows 0 and 1 are normalised and row 3 is negated, which removes the field-of-view
			// scaling and leaves a frame. Multiplying by view on the right applies view first,
			// then that frame.
			eyeView = new Matrix4f()
				.setRow(0, new Vector4f(v0.div(v0len), pr0.w / v0len))
				.setRow(1, new Vector4f(v1.div(v1len), pr1.w / v1len))
				.setRow(2, new Vector4f(forward, forwardW))
				.setRow(3, new Vector4f(0f, 0f, 0f, 1f))
				.mul(view);

			// World up and right directions expressed in eye space.
			Vector4f up = new Vector4f(0f, 1f, 0f, 0f);
			// With w set to 0, only the rotation part applies and translation is ignored.
			eyeView.transform(up);
			upX = up.x;
			upY = up.y;
			upZ = up.z;
			Vector4f right = new Vector4f(1f, 0f, 0f, 0f);
			eyeView.transform(right);
			rightX = right.x;
			rightY = right.y;
			rightZ = right.z;
		}

		/** The captured eye view. */
		public Matrix4f eyeView() {
			return eyeView;
		}

		/** View space around the captured eye. */
		public float[] viewSpace(Vec3 camera, double x, double y, double z) {
			return PostEffects.viewSpace(eyeView, camera, x, y, z);
		}

		/**
		 * Uploads the basis under the uniform names every pipeline shares; the world
		 * axes only when {@code worldAxes} is set.
		 */
		public void upload(PostPipeline pipeline, boolean worldAxes) {
			set(pipeline.getUniform("Aspect"), aspect);
			set(pipeline.getUniform("TanFov"), tanFov);
			set(pipeline.getUniform("ProjM22"), projM22);
			set(pipeline.getUniform("ProjM32"), projM32);
			// Pipelines that need no world axes skip six uniform lookups.
			if (worldAxes) {
				set(pipeline.getUniform("WorldUpX"), upX);
				set(pipeline.getUniform("WorldUpY"), upY);
				set(pipeline.getUniform("WorldUpZ"), upZ);
				set(pipeline.getUniform("WorldRightX"), rightX);
				set(pipeline.getUniform("WorldRightY"), rightY);
				set(pipeline.getUniform("WorldRightZ"), rightZ);
			}
		}
	}
}
