/*
 * Keeps each container's own occupancy BitSet in step with the single bitset in
 * SharedOccupancyContainer.INSTANCE, so plot indices are reserved across every container rather
 * than per container. A slot counts as taken if either bitset has it set. Allocation sets it in
 * both. Removal clears it in both, unless the sub-level was flagged as a dimensional removal, in
 * which case the shared bit stays set.
 */
package dev.egg.dimensionalsable.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.egg.dimensionalsable.SharedOccupancyContainer;
import dev.egg.dimensionalsable.utils.ServerSubLevelOccupancy;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.BitSet;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SubLevelContainer.class)
public class SubLevelContainerMixin {

	/**
	 * Ensures that a shared occupancy object is also used when finding the first unused plot
	 */
	@WrapOperation(method = "getFirstEmptyPlot", at = @At(
			value = "INVOKE",
			target = "Ljava/util/BitSet;get(I)Z"
	))
	private boolean dimensionalsable$getFirstEmptyPlot(BitSet instance, int bitIndex, Operation<Boolean> original) {
		// The second call runs BitSet.get on the shared set. It short-circuits, so the shared set
		// is read only when the local bit is clear. Example: local bit 5 clear and shared bit 5
		// set gives true, so the search moves past index 5.
		return original.call(instance, bitIndex)
				|| original.call(SharedOccupancyContainer.INSTANCE.getOccupancy(), bitIndex);
	}


	/**
	 * Ensures that a shared occupancy object is also used when setting a found occupancy slot
	 */
	@Inject(method = "allocateSubLevel", at = @At(
			value = "INVOKE",
			target = "Ljava/util/BitSet;set(I)V"
	))
	private void dimensionalsable$setOccupancy(UUID uuid, int x, int z, Pose3d pose, CallbackInfoReturnable<SubLevel> cir, @Local(name = "index") int index) {
		// Runs just before the container's own set call and reads the local named index, so both
		// bitsets get the same bit.
		SharedOccupancyContainer.INSTANCE.getOccupancy().set(index);
	}

	/**
	 * Clears the shared occupancy slot too, unless the server sub-level is marked as a dimensional removal
	 */
	@WrapOperation(method = "removeSubLevel(IILdev/ryanhcode/sable/sublevel/storage/SubLevelRemovalReason;)V", at = @At(
			value = "INVOKE",
			target = "Ljava/util/BitSet;clear(I)V"
	))
	private void dimensionalsable$clearOccupancy(BitSet instance, int bitIndex, Operation<Void> original, @Local(name = "subLevel") SubLevel subLevel) {
		// Only an unflagged ServerSubLevel clears the shared bit; any other SubLevel type, or a
		// flagged one, leaves it set. The local bit is cleared in every case.
		if (subLevel instanceof ServerSubLevel serverSubLevel && !((ServerSubLevelOccupancy) serverSubLevel).dimensionalsable$isDimensionalRemove()) {
			original.call(SharedOccupancyContainer.INSTANCE.getOccupancy(), bitIndex);
		}
		original.call(instance, bitIndex);
	}
}
