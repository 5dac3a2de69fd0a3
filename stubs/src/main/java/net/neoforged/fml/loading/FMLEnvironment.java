/* Stand-in for FML's FMLEnvironment: the physical side the game runs on, set by StandInLoader.loadMods. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side; the integrated game of the stand-in host is a client until loadMods says otherwise. */
    public static Dist dist = Dist.CLIENT;

    /** False only in a development run; the stand-in host runs the game as shipped. */
    public static final boolean production = true;

    private FMLEnvironment() {
    }
}
