/* Stand-in for FML's FMLEnvironment: the physical side the game runs on, set by StandInLoader.loadMods. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The physical side; the integrated game of the stand-in host is a client until loadMods says otherwise. */
    public static Dist dist = Dist.CLIENT;

    /** False in a development launch, which passes {@code -Dfml.production=false}; true otherwise. Read once, when this class loads. */
    public static final boolean production = !"false".equalsIgnoreCase(System.getProperty("fml.production"));

    private FMLEnvironment() {
    }
}
