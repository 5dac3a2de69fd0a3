/* Stand-in for Create's DepotRenderer: draws the items held by a depot; rendering is a no-op here. */
package com.simibubi.create.content.logistics.depot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;

public class DepotRenderer {
    public static void renderItemsOf(SmartBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer,
                                     int light, int overlay, DepotBehaviour depotBehaviour) {
    }
}
