/*
 * Draws the item cargo of an item slipgate on top of what the abstract slipgate renderer draws.
 * The gate's top has the 13px height of a Create depot, so the cargo is drawn by Create's own
 * depot item renderer from the block entity's depot behaviour, which places the held stack and any
 * incoming or outgoing stacks on the surface. The strip light runs round all four sides.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.index.RiftbornePartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.logistics.depot.DepotBehaviour;
import com.simibubi.create.content.logistics.depot.DepotRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class ItemSlipgateRenderer extends AbstractSlipgateRenderer<ItemSlipgateBlockEntity> {

    /** Height of the strip light's bottom edge, just under the depot rim. */
    private static final float BAR_BOTTOM = 0.5f;

    public ItemSlipgateRenderer(BlockEntityRendererProvider.Context context) {
        super(RiftbornePartialModels.ITEM_SLIPGATE_NEEDLE, BAR_BOTTOM, true);
    }

    @Override
    protected void renderPayload(ItemSlipgateBlockEntity be, float partialTicks, PoseStack ms,
                                 MultiBufferSource buffer, int light, int overlay) {
        // The depot exists only after the behaviours were gathered.
        DepotBehaviour depot = be.getDepot();
        if (depot == null) return;
        DepotRenderer.renderItemsOf(be, partialTicks, ms, buffer, light, overlay, depot);
    }
}
