/*
 * Adds a one-way flag to each ServerSubLevel, false by default and set by
 * dimensionalsable$markDimensionalRemove. The removal hook in SubLevelContainerMixin reads it to
 * decide whether to clear the shared occupancy bit. Nothing resets it.
 */
package dev.egg.dimensionalsable.mixin;

import dev.egg.dimensionalsable.utils.ServerSubLevelOccupancy;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ServerSubLevel.class)
public class ServerSubLevelMixin implements ServerSubLevelOccupancy {

	@Unique
	private boolean dimensionalsable$isDimensionalRemove = false;

	@Override
	public boolean dimensionalsable$isDimensionalRemove() {
		return dimensionalsable$isDimensionalRemove;
	}

	@Override
	public void dimensionalsable$markDimensionalRemove() {
		dimensionalsable$isDimensionalRemove = true;
	}

}
