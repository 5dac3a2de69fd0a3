/* Stand-in for Create's AllItems: the Create items that callers and create_riftborne's costs name, each made and registered at boot or on first use. */
package com.simibubi.create;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.simibubi.create.content.equipment.goggles.GogglesItem;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.logistics.box.PackageItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Each field is an Entry whose item this stub builds and registers under the create namespace on
 * its first get(), and register() does that for every entry in declaration order; in Create,
 * entries are Registrate holders that the registry event fills, not built by get().
 */
public class AllItems {
    private static final List<Entry<?>> ENTRIES = new ArrayList<>();
    public static final Entry<WrenchItem> WRENCH = new Entry<>("wrench", () -> new WrenchItem(new Item.Properties().stacksTo(1)));
    public static final Entry<GogglesItem> GOGGLES = new Entry<>("goggles", () -> new GogglesItem(new Item.Properties().stacksTo(1)));
    public static final Entry<Item> CARDBOARD = new Entry<>("cardboard", () -> new Item(new Item.Properties()));
    public static final Entry<Item> IRON_SHEET = new Entry<>("iron_sheet", () -> new Item(new Item.Properties()));
    public static final Entry<Item> SAND_PAPER = new Entry<>("sand_paper", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Entry<Item> RED_SAND_PAPER = new Entry<>("red_sand_paper", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Entry<Item> LINKED_CONTROLLER = new Entry<>("linked_controller", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final Entry<Item> ANDESITE_ALLOY = new Entry<>("andesite_alloy", () -> new Item(new Item.Properties()));
    public static final Entry<Item> BRASS_SHEET = new Entry<>("brass_sheet", () -> new Item(new Item.Properties()));
    public static final Entry<Item> STURDY_SHEET = new Entry<>("sturdy_sheet", () -> new Item(new Item.Properties()));
    public static final Entry<Item> PRECISION_MECHANISM = new Entry<>("precision_mechanism", () -> new Item(new Item.Properties()));
    public static final Entry<PackageItem> PACKAGE = new Entry<>("cardboard_package", () -> new PackageItem(new Item.Properties().stacksTo(1)));

    static void register() {
        for (Entry<?> entry : ENTRIES) entry.get();
    }

    /** One Create item, built and registered under the create namespace the first time it is asked for. */
    public static final class Entry<T extends Item> implements Supplier<T> {
        private final String name;
        private final Supplier<T> factory;
        private T value;

        Entry(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
            ENTRIES.add(this);
        }

        @Override
        public synchronized T get() {
            if (value == null) {
                value = factory.get();
                Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", name), value);
            }
            return value;
        }

        public ItemStack asStack() {
            return asStack(1);
        }

        public ItemStack asStack(int count) {
            return new ItemStack(get(), count);
        }

        public boolean isIn(ItemStack stack) {
            return !stack.isEmpty() && stack.is(get());
        }
    }
}
