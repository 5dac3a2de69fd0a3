/*
 * Writes item model JSON for the mod's items during asset generation. Plain items get flat
 * generated models. The brick stairs, slabs and walls instead get item models that inherit a block
 * model, so they render as that block in the hand and in inventories.
 */
package com.syneza.create_riftborne.datagen;

import com.syneza.create_riftborne.index.RiftborneItems;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class RiftborneItemModelProvider extends ItemModelProvider {
    public RiftborneItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "create_riftborne", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // basicItem makes an item/generated model whose single layer is the texture at
        // item/<registry path>, so every listed item needs that texture.
        basicItem(RiftborneItems.RAW_NOCTITE.get());
        basicItem(RiftborneItems.UNSTABLE_NOCTITE_INGOT.get());
        basicItem(RiftborneItems.NOCTITE_INGOT.get());
        basicItem(RiftborneItems.NOCTITE_NUGGET.get());
        basicItem(RiftborneItems.CORRUPTED_SHARD.get());
        basicItem(RiftborneItems.DIURNAL_END_STONE_SPIKES.get());
        basicItem(RiftborneItems.RIFT_ICHOR_CHUNK.get());
        basicItem(RiftborneItems.SHULKIE.get());
        basicItem(RiftborneItems.PRIMORDIUM.get());
        basicItem(RiftborneItems.RESONANCE_COIL.get());
        basicItem(RiftborneItems.SPATIAL_LENS.get());
        basicItem(RiftborneItems.PHASE_CATALYST.get());
        basicItem(RiftborneItems.RIFT_HEART.get());
        basicItem(RiftborneItems.PHASING_STEW.get());
        basicItem(RiftborneItems.SHULKER_CAKE_BASE.get());
        basicItem(RiftborneItems.SHULKER_CAKE.get());
        basicItem(RiftborneItems.UNSTABLE_PHASE_SLURRY_BUCKET.get());
        basicItem(RiftborneItems.STABILIZED_PHASE_FLUID_BUCKET.get());
        // Each parent must be known to the existing-file helper, or generation fails when the
        // model is built.
        withExistingParent("diurnal_end_stone_brick_stairs", modLoc("block/diurnal_end_stone_brick_stairs"));
        withExistingParent("diurnal_end_stone_brick_slab", modLoc("block/diurnal_end_stone_brick_slab"));
        // Walls point at an _inventory model because a placed wall is assembled from post and side
        // parts, which on their own would not show a full wall as an item.
        withExistingParent("diurnal_end_stone_brick_wall", modLoc("block/diurnal_end_stone_brick_wall_inventory"));
        withExistingParent("nocturnal_end_stone_brick_stairs", modLoc("block/nocturnal_end_stone_brick_stairs"));
        withExistingParent("nocturnal_end_stone_brick_slab", modLoc("block/nocturnal_end_stone_brick_slab"));
        withExistingParent("nocturnal_end_stone_brick_wall", modLoc("block/nocturnal_end_stone_brick_wall_inventory"));
    }
}
