/*
 * Builds tinted enchantment-glint render types for Skitter items and picks one per stack. colored
 * creates each type once as a static constant. On setup, its texturing shard scrolls the glint
 * texture matrix, sets the shader colour, and saves the current glint alpha before lowering it; on
 * teardown it resets the matrix and colour and restores that alpha. forStack compares the stack's
 * stored owner with the local player to choose a constant. The save and restore go through one
 * static field, so each setup must be followed by its own teardown before the next setup.
 */
package com.syneza.create_riftborne.content.skitter.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.joml.Matrix4f;

/**
 * Enchantment-glint render types tinted by who owns a Skitter: built on the glint shader and texturing
 * with the shader colour set per type.
 */
public abstract class SkitterGlintRenderType extends RenderType {
    /**
     * Extending RenderType gives colored access to the protected shard constants such as
     * COLOR_WRITE and GLINT_TRANSPARENCY; the private constructor means no instance is made.
     */
    private SkitterGlintRenderType() {
        super("", DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {});
    }

    private static final ResourceLocation GLINT_TEX = ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/misc/skitter_glint.png");

    // Glint strength (0..1) — lowers the shader glint alpha so the tint shows through.
    private static final float GLINT_STRENGTH = 0.62F;

    /** One render type per ownership state: OWN glints blue, FOREIGN red, NEUTRAL (no owner) uses the same
     *  red as FOREIGN. */
    public static final RenderType OWN       = colored("skitter_glint_own",     0.45F, 0.45F, 1.0F);
    public static final RenderType FOREIGN   = colored("skitter_glint_foreign", 1.0F,  0.45F, 0.45F);
    public static final RenderType NEUTRAL   = colored("skitter_glint_neutral", 1.0F, 0.45F, 0.45F);

    private static RenderType colored(String name, float r, float g, float b) {
        // Each call registers a separate type; the three constants differ only in name and colour.
        return RenderType.create(name, DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS, 1536,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getRendertypeGlintShader))
                        .setTextureState(new RenderStateShard.TextureStateShard(GLINT_TEX, true, false))
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .setDepthTestState(EQUAL_DEPTH_TEST)
                        .setTransparencyState(GLINT_TRANSPARENCY)
                        // Glint scroll plus tint in one shard; `name` gives each type its own texturing-state
                        // name so the types stay distinct.
                        .setTexturingState(new RenderStateShard.TexturingStateShard(name + "_texturing", () -> {
                            SkitterGlintRenderType.scrollGlint();
                            RenderSystem.setShaderColor(r, g, b, 1.0F);
                            // Saving before overwriting lets teardown restore whatever alpha was
                            // active before this type drew.
                            prevGlintAlpha = RenderSystem.getShaderGlintAlpha(); // save the caller's alpha to restore
                            RenderSystem.setShaderGlintAlpha(GLINT_STRENGTH);
                        }, () -> {
                            RenderSystem.resetTextureMatrix();
                            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                            RenderSystem.setShaderGlintAlpha(prevGlintAlpha);
                        }))
                        .createCompositeState(false));
    }

    /** The previous shader-glint alpha, restored on teardown. Render-thread state. */
    private static float prevGlintAlpha = 1.0F;

    /** Scrolls, rotates and scales the glint texture matrix over time, scaled by the glint speed option. */
    private static void scrollGlint() {
        long gt = Util.getMillis();
        double speed = Minecraft.getInstance().options.glintSpeed().get();
        // For example, speed 0.5 at 10000 ms gives i = 40000, so a is about 0.364 and b is
        // 10000/30000, about 0.333.
        long i = (long)(gt * speed * 8.0D);
        float a = (i % 110000L) / 110000.0F; // horizontal pan
        float b = (i % 30000L) / 30000.0F;   // vertical pan
        Matrix4f m = new Matrix4f().translation(-a, b, 0.0F);
        // 0.17453292 radians is 10 degrees, so the glint streaks run at a slight slant.
        m.rotateZ(0.17453292F);
        m.scale(8.0F);
        RenderSystem.setTextureMatrix(m);
    }

    /** A Skitter item's glint type by its ENTITY_DATA {@code Owner}: the local player's own Skitters glint
     *  blue, another player's red, a Skitter without an owner NEUTRAL. */
    public static RenderType forStack(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.ENTITY_DATA);
        if (cd == null) return NEUTRAL;
        // The Owner key is read from a copy of the stack's entity data.
        CompoundTag tag = cd.copyTag();
        if (!tag.hasUUID("Owner")) return NEUTRAL;
        UUID owner = tag.getUUID("Owner");
        Player p = Minecraft.getInstance().player;
        // With no local player, any owned stack counts as FOREIGN.
        return p != null && owner.equals(p.getUUID()) ? OWN : FOREIGN; // yours = blue, another player's = red
    }

}
