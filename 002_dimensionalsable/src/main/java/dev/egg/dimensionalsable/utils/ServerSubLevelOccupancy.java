/*
 * Lets an implementing object be marked for dimensional removal and report that mark.
 */
package dev.egg.dimensionalsable.utils;

public interface ServerSubLevelOccupancy {
    boolean dimensionalsable$isDimensionalRemove();

    void dimensionalsable$markDimensionalRemove();
}
