/*
 * Reads the cross-dimension jump settings from config string lists of the form dimension=value and
 * resolves item ids through the item registry. requiredResource and ratio look up a single
 * dimension's entry, while acceptedItems gathers every mapped item plus the default, and
 * isAcceptedResource checks stacks against that set. The config lists are read again on every
 * call, so no result is cached.
 */
package com.syneza.create_riftborne.content.rift_engine.jump;

import com.syneza.create_riftborne.config.RiftborneConfig;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Cross-dimension jump resources, read from config and the item registry: which item a jump into
 * a given dimension requires, which items are accepted at all, and the per-dimension ratio.
 */
public final class CrossDimJumps {
    private CrossDimJumps() {
    }

    /**
     * The resource a jump into {@code dim} requires, or {@code null} when none is needed. The
     * Overworld needs none. A dimension mapped in the config uses its mapped item if it resolves;
     * otherwise the default resource applies (or {@code null} if that doesn't resolve either).
     */
    public static Item requiredResource(ResourceKey<Level> dim) {
        if (dim.equals(Level.OVERWORLD)) {
            return null;
        }
        String id = dim.location().toString();
        for (String entry : RiftborneConfig.CROSSDIM_RESOURCES.get()) {
            // Splitting with limit 2 keeps any further '=' in the value, and entries without '='
            // are skipped. If a dimension appears twice, the first entry whose item resolves wins;
            // an unresolvable mapping falls through to later entries and then to the default.
            String[] kv = entry.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals(id)) {
                Item mapped = itemFrom(kv[1].trim());
                if (mapped != null) return mapped;
            }
        }
        return itemFrom(RiftborneConfig.CROSSDIM_DEFAULT_RESOURCE.get());
    }

    /** Whether this stack is one of the {@link #acceptedItems() accepted} resource items. */
    public static boolean isAcceptedResource(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (Item accepted : acceptedItems()) {
            if (stack.is(accepted)) return true;
        }
        return false;
    }

    /** Every configured resource item that resolves, plus the default resource. */
    public static Set<Item> acceptedItems() {
        // A LinkedHashSet drops duplicate items and keeps config order, with the default last
        // unless it was already listed.
        Set<Item> items = new LinkedHashSet<>();
        for (String entry : RiftborneConfig.CROSSDIM_RESOURCES.get()) {
            String[] kv = entry.split("=", 2);
            if (kv.length == 2) {
                Item mapped = itemFrom(kv[1].trim());
                if (mapped != null) items.add(mapped);
            }
        }
        Item def = itemFrom(RiftborneConfig.CROSSDIM_DEFAULT_RESOURCE.get());
        if (def != null) {
            items.add(def);
        }
        return items;
    }

    /**
     * The configured ratio for a jump into {@code dim}, or 1.0 when none is set or the value
     * doesn't parse.
     */
    public static double ratio(ResourceKey<Level> dim) {
        String id = dim.location().toString();
        for (String entry : RiftborneConfig.CROSSDIM_RATIOS.get()) {
            String[] kv = entry.split("=", 2);
            // Only the first matching entry counts: a value that fails to parse gives 1.0 instead
            // of trying later entries for the same dimension.
            if (kv.length == 2 && kv[0].trim().equals(id)) {
                try {
                    return Double.parseDouble(kv[1].trim());
                } catch (NumberFormatException ignored) {
                    return 1.0;
                }
            }
        }
        return 1.0;
    }

    private static Item itemFrom(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return null;
        // An id the defaulted item registry does not know comes back as air, so air is treated as
        // unresolved and becomes null; tryParse already gives null for malformed ids.
        Item item = BuiltInRegistries.ITEM.get(rl);
        return item == Items.AIR ? null : item;
    }

}
