/*
 * An item whose display name is built by NexusShimmer from the plain name text, using a white base
 * and the SHINE value, whenever the code runs on the physical client. Otherwise the name is a copy
 * of the normal name coloured white. shimmerShine reports the same SHINE that getName passes to
 * the shimmer.
 */
package com.syneza.create_riftborne.content.apex;

import com.syneza.create_riftborne.content.apex.nexus.NexusShimmer;
import com.syneza.create_riftborne.content.apex.nexus.ShimmerName;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Rift Ichor Chunk. On the client its name is built with {@link NexusShimmer};
 * elsewhere it is plain white.
 */
public class RiftIchorChunkItem extends Item implements ShimmerName {

    /** Base name colour. */
    private static final int WHITE = 0xFFFFFF;
    /** Shine value passed to the shimmer. */
    private static final int SHINE = 0x000000;

    public RiftIchorChunkItem(Properties properties) {
        super(properties);
    }

    @Override
    public int shimmerShine() {
        return SHINE;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component base = super.getName(stack);
        // FMLEnvironment.dist gives the physical side, so the integrated server inside a client
        // also takes the shimmer path.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // getString flattens the name to plain text, so any styling on the base name is
            // dropped before the shimmer is applied.
            return NexusShimmer.of(base.getString(), WHITE, SHINE);
        }
        // The name is copied before styling, so the component from super.getName is not modified.
        return base.copy().withStyle(Style.EMPTY.withColor(TextColor.fromRgb(WHITE)));
    }
}
