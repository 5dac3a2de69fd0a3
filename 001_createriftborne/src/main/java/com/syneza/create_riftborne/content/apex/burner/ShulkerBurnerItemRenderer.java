/*
 * Draws the Shulker Burner in item form from the block's default state, so every stack looks the
 * same whatever data it carries. The baked block model goes first, then the idle shulker part at
 * full brightness. Last come two tiers of three shell rings, each rotated about the vertical axis
 * and shifted down or up into place.
 */
package com.syneza.create_riftborne.content.apex.burner;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Item renderer for the Shulker Burner: the block model, the idle shulker at full brightness and
 * two tiers of shell rings around it.
 */
public class ShulkerBurnerItemRenderer extends BlockEntityWithoutLevelRenderer {

    // Angular offset of the rings and the heights of the lower and upper tier.
    private static final float RING_OFFSET = 0.5f;
    private static final float LOWER_Y = -0.12f;
    private static final float UPPER_Y = 0.22f;

    public ShulkerBurnerItemRenderer() {
        super(net.minecraft.client.Minecraft.getInstance().getBlockEntityRenderDispatcher(), net.minecraft.client.Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        BlockState state = RiftborneBlocks.SHULKER_BURNER.get().defaultBlockState();

        // The block's own baked model as the base.
        mc.getBlockRenderer().renderSingleBlock(state, pose, buffers, light, overlay);

        VertexConsumer solid = buffers.getBuffer(RenderType.solid());
        // The shulker ignores the incoming light and is always drawn fully bright, while the rings
        // below use the passed light.
        CachedBuffers.partial(RiftbornePartialModels.SHULKER_IDLE, state)
                .light(LightTexture.FULL_BRIGHT)
                .renderInto(pose, solid);

        // A third of a full turn between rings.
        float step = 2.0943952F;
        // Holds all three ring sizes, largest first, indexed by stamp.
        PartialModel[] ringModels = {RiftbornePartialModels.SHELL_RING_LARGE, RiftbornePartialModels.SHELL_RING, RiftbornePartialModels.SHELL_RING_SMALL};
        for (int stamp = 0; stamp < 3; stamp++) {
            // Lower tier: LARGE at 0.5 rad, the regular ring at about 2.59 and SMALL at about
            // 4.69, each shifted down 0.12.
            CachedBuffers.partial(ringModels[stamp], state).rotateCentered(RING_OFFSET + stamp * step, Direction.UP).translate(0, LOWER_Y, 0).light(light).renderInto(pose, solid);
        }

        // The upper tier sits half a step off and uses the next ring size.
        for (int stamp = 0; stamp < 3; stamp++) {
            // Upper angles are about 0.547, 2.641 and 4.735 rad. The (stamp + 1) % 3 index picks
            // the regular ring, then SMALL, then LARGE, each raised 0.22.
            CachedBuffers.partial(ringModels[(stamp + 1) % 3], state).rotateCentered(-RING_OFFSET + step / 2 + stamp * step, Direction.UP).translate(0, UPPER_Y, 0).light(light).renderInto(pose, solid);
        }
    }

}
