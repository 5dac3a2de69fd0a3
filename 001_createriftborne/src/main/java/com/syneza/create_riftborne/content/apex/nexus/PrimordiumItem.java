/*
 * Plain item whose name shimmers from violet to white when running on the client distribution and
 * is tinted solid violet otherwise, mirroring the heavy core item.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * The Primordium, with a living violet shimmer. The animation is client-only;
 * servers get a static tinted name.
 */
public class PrimordiumItem extends Item implements ShimmerName {

    private static final int VIOLET = 0xC77DFF;
    /**
     * Returned by shimmerShine; getName does not pass it on and relies on NexusShimmer's own
     * default white.
     */
    private static final int SHINE = 0xFFFFFF;

    public PrimordiumItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int shimmerShine() {
        return SHINE;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component base = super.getName(stack);
        // Branches on the physical distribution because NexusShimmer reads client-only animation
        // state.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            return NexusShimmer.of(base.getString());
        }
        return base.copy().withStyle(Style.EMPTY.withColor(TextColor.fromRgb(VIOLET)));
    }
}
