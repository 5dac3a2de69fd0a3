/*
 * When a level's occupancy saved data loads, its bitset is also OR-ed into the shared one. After
 * every level has loaded, the shared set holds the union of all their occupied plots. This hook
 * only adds bits and never clears the shared set.
 */
package dev.egg.dimensionalsable.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.egg.dimensionalsable.SharedOccupancyContainer;
import dev.ryanhcode.sable.sublevel.storage.SubLevelOccupancySavedData;

import java.util.BitSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SubLevelOccupancySavedData.class)
public class SubLevelOccupancySavedDataMixin {

	/**
	 * Ensures the new shared occupancy object is populated when loading the regular occupancy object
	 */
	@Inject(method = "load", at = @At(
			value = "INVOKE",
			target = "Ljava/util/BitSet;or(Ljava/util/BitSet;)V"
	))
	private static void dimensionalsable$loadOccupancy(ServerLevel level, CompoundTag tag, CallbackInfoReturnable<SubLevelOccupancySavedData> cir, @Local(name = "occupancyData") BitSet occupancyData) {
		// Runs just before load's own BitSet.or call and reads the local named occupancyData at
		// that point.
		SharedOccupancyContainer.INSTANCE.getOccupancy().or(occupancyData);
	}
}
