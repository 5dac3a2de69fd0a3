/*
 * Holds one process-wide occupancy bit set, sized for a square grid with a side of
 * 2^DEFAULT_LOG_SIZE_LENGTH, and turns it into and out of an NBT compound under the key
 * "occupancy". The private constructor leaves INSTANCE as the only instance.
 */
package dev.egg.dimensionalsable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.BitSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.LevelResource;

public class SharedOccupancyContainer {
	public static final SharedOccupancyContainer INSTANCE =
			new SharedOccupancyContainer("shared_sublevel_container");
	
	public static final LevelResource SHARED_OCCUPANCY_DIR = new LevelResource("shared_containers");
	  
	private final BitSet occupancy;
	private final String name;

	private SharedOccupancyContainer(final String name) {
		this.name = name;
		occupancy = new BitSet(
				(1 << SubLevelContainer.DEFAULT_LOG_SIZE_LENGTH) *
				(1 << SubLevelContainer.DEFAULT_LOG_SIZE_LENGTH)
				);
	}

	public BitSet getOccupancy() {
		return occupancy;
	}
	
	public String getName() {
		return name;
	}
	
	public CompoundTag save() {
		CompoundTag compoundtag = new CompoundTag();		
		compoundtag.putLongArray("occupancy", occupancy.toLongArray());
		return compoundtag;
	}
	
	public void load(CompoundTag compoundtag) {
		long[] occupancies = compoundtag.getLongArray("occupancy");
        
		// Clearing first makes a load replace the bits rather than merge with them; a tag without
		// the key gives an empty array and so an empty set.
		occupancy.clear();
		occupancy.or(BitSet.valueOf(occupancies));
	}

	public static void bootstrap() {}
}
