/*
 * Stand-in for NeoForge's FluidBucketWrapper: the fluid handler of a bucket stack. A full bucket (a BucketItem of a
 * fluid) holds 1000 mB and drains whole into an empty bucket; an empty bucket fills whole with a fluid that has a
 * bucket item. The host registers it for the buckets before the mods register their capabilities.
 */
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    public static final int BUCKET_VOLUME = 1000;
    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() { return container; }

    public FluidStack getFluid() {
        return container.getItem() instanceof BucketItem bucket && bucket.content != Fluids.EMPTY ? new FluidStack(bucket.content, BUCKET_VOLUME) : FluidStack.EMPTY;
    }

    @Override
    public int getTanks() { return 1; }

    @Override
    public FluidStack getFluidInTank(int tank) { return getFluid(); }

    @Override
    public int getTankCapacity(int tank) { return BUCKET_VOLUME; }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) { return bucketFor(stack) != null; }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        Item full = bucketFor(resource);
        if (container.getCount() != 1 || resource.getAmount() < BUCKET_VOLUME || !getFluid().isEmpty() || full == null) return 0;
        if (action.execute()) container = new ItemStack(full);
        return BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return resource.isEmpty() || !FluidStack.isSameFluid(resource, getFluid()) ? FluidStack.EMPTY : drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack fluid = getFluid();
        if (container.getCount() != 1 || maxDrain < BUCKET_VOLUME || fluid.isEmpty()) return FluidStack.EMPTY;
        if (action.execute()) container = new ItemStack(Items.BUCKET);
        return fluid;
    }

    /** The bucket item that holds the fluid, if any. */
    private static Item bucketFor(FluidStack stack) {
        if (stack.isEmpty()) return null;
        for (Item item : BuiltInRegistries.ITEM)
            if (item instanceof BucketItem bucket && bucket.content.isSame(stack.getFluid())) return item;
        return null;
    }
}
