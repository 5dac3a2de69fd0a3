/*
 * Block item whose display name animates with the violet shimmer on the client distribution and
 * falls back to a fixed violet tint elsewhere. Both paths start from the normal translated name.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * The Primordial Heavy Core, with the same living violet shimmer as the
 * Primordium. Client-only animation with a static fallback on the server.
 */
public class PrimordialHeavyCoreItem extends BlockItem implements ShimmerName {

    /**
     * Same value as NexusShimmer.BASE, so the static server colour matches the animation's resting
     * colour.
     */
    private static final int VIOLET = 0xC77DFF;
    private static final int SHINE = 0xFFFFFF;

    public PrimordialHeavyCoreItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public int shimmerShine() {
        return SHINE;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component base = super.getName(stack);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // getString flattens the name to plain text, so any styling on the base name is
            // replaced by per-character colours.
            return NexusShimmer.of(base.getString());
        }
        // copy() leaves the component from super.getName untouched while the result is restyled.
        return base.copy().withStyle(Style.EMPTY.withColor(TextColor.fromRgb(VIOLET)));
    }
}
