/* Stand-in for Sable's SubLevelData: a sub-level serialized whole into one tag. */
package dev.ryanhcode.sable.sublevel.storage.serialization;

import net.minecraft.nbt.CompoundTag;

public record SubLevelData(CompoundTag fullTag) {
}
