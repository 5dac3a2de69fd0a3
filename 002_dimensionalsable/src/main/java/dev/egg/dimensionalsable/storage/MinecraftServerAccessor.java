/*
 * Lets code reach the shared occupancy storage that MinecraftServerMixin attaches to
 * MinecraftServer.
 */
package dev.egg.dimensionalsable.storage;

public interface MinecraftServerAccessor {
    public SharedOccupancyDataStorage dimensionalsable$getSharedOccupancyDataStorage();
}
