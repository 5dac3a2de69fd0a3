/*
 * Immutable snapshot of reactor state for the goggle; NONE is the unbuilt, all-zero reading.
 */
package com.syneza.create_riftborne.content.apex;

public record ApexReadout(boolean built, int phaseLevel, int tankCount, int columnHeight, int fluidAmount,
                          int fluidCapacity, int effLevel, int maxSu) {

    public static final ApexReadout NONE = new ApexReadout(false, 0, 0, 0, 0, 0, 0, 0);
}
