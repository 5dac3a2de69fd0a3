/* Stand-in for Minecraft's BlockRenderDispatcher: looks up the baked model of a block state (in the models the host baked at boot) and draws single blocks (drawing is a no-op). */
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }

    private Map<ModelResourceLocation, BakedModel> models = Map.of();

    /** The host hands over the baked models once, after the mods have modified them. */
    public void setModels(Map<ModelResourceLocation, BakedModel> models) { this.models = models; }

    public BakedModel getBlockModel(BlockState state) { return models.getOrDefault(BlockModelShaper.stateToModelLocation(state), BakedModel.EMPTY); }

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {}
}
