/*
 * Immutable snapshot of reactor state for the goggle; NONE is the unbuilt, all-zero reading.
 * save and load carry it in the "Apex" sub-tag that the block entities showing it sync to clients.
 */
package com.syneza.create_riftborne.content.apex;

import net.minecraft.nbt.CompoundTag;

public record ApexReadout(boolean built, int phaseLevel, int tankCount, int columnHeight, int fluidAmount,
                          int fluidCapacity, int effLevel, int maxSu) {

    public static final ApexReadout NONE = new ApexReadout(false, 0, 0, 0, 0, 0, 0, 0);

    public CompoundTag save() {
        CompoundTag apex = new CompoundTag();
        apex.putBoolean("Built", built);
        apex.putInt("PhaseLevel", phaseLevel);
        apex.putInt("TankCount", tankCount);
        apex.putInt("ColumnHeight", columnHeight);
        apex.putInt("FluidAmount", fluidAmount);
        apex.putInt("FluidCapacity", fluidCapacity);
        apex.putInt("EffLevel", effLevel);
        apex.putInt("MaxSu", maxSu);
        return apex;
    }

    public static ApexReadout load(CompoundTag apex) {
        return new ApexReadout(apex.getBoolean("Built"), apex.getInt("PhaseLevel"),
                apex.getInt("TankCount"), apex.getInt("ColumnHeight"), apex.getInt("FluidAmount"),
                apex.getInt("FluidCapacity"), apex.getInt("EffLevel"), apex.getInt("MaxSu"));
    }
}
